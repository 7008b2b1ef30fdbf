/*
 * Plays the chosen video on a loop under an animated overlay made of numbered PNG frames from the
 * anim<n> asset folders, and lets the user add emoji and text stickers, a playback speed and a
 * background track. The tab methods set selection and selectedTextType, and the two list adapters
 * read those fields both when binding rows and when a row is tapped. Saving draws the sticker
 * layers once into a screen-sized bitmap. MergingImageBackground then combines that bitmap and one
 * animation frame with each image in the v_i folder and writes numbered JPEGs. At 100 % an FFmpeg
 * encode starts, and its onSuccess steps sound_file through the audio stages before opening
 * ShareVideo.
 */
package com.eldatro.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldatro.videoeditor.R;
import com.eldatro.videoeditor.libffmpeg.ExecuteBinaryResponseHandler;
import com.eldatro.videoeditor.libffmpeg.FFmpeg;
import com.eldatro.videoeditor.sticker.StickerImageView;
import com.eldatro.videoeditor.stickerText.StickerTextView;
import com.eldatro.videoeditor.util.Const;
import com.eldatro.videoeditor.util.SelectedTextType;
import com.eldatro.videoeditor.util.SelectedValue;
import com.eldatro.videoeditor.util.Utility;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {
    /**
     * Root folder for copied assets. copyFileOrDir mirrors the asset tree under it, so the music
     * files end up in its sound subfolder. The audio-merge step also reads the extracted
     * audio_video.mp3 from here.
     */
    static final String TARGET_BASE_PATH = "/sdcard/test/v_a/";
    /**
     * Both arrays are filled from the same color_list resource. One feeds the text-color swatches
     * and the other the shadow swatches.
     */
    int[] color, shadow;
    Handler handler;
    Runnable runnable;
    /**
     * mediaSound plays the chosen background track. videoSound is the VideoView's own player,
     * captured in onPrepared, so the MUSIC choice can mute or unmute the video's audio.
     */
    MediaPlayer mediaSound, videoSound;
    private AdView adView;
    private AdRequest adRequest;
    android.widget.VideoView videoView;
    String[] font;
    String[] emoji_list_s;
    ImageView iv, iv_anim, iv_text, iv_emoji, iv_music, iv_speed, iv_format, iv_font, iv_color, iv_shadow;
    RelativeLayout rl_main, rl_patt, rl_text, rl_emoji, rl_speed, rl_progress, rl_emojiText, rl_textEmoji, rl_text_lay;
    TextView tv_anim, tv_text, tv_emoji, tv_speed, tv_music, tv_percent, tv_process_name;
    RecyclerView rv, rv_text_option;
    int scrnHeight, scrnWidth;
    File merge_Storage;
    /**
     * Static so that the static operationDoneInfo can reach the save button. itemId assigns both
     * fields.
     */
    public static ImageView bt_down, bt_down_a;
    SelectedValue selection;
    SelectedTextType selectedTextType;
    StickerTextView stickerTextView;
    public ArrayList<View> allStickerText = new ArrayList<>();
    CircularProgressBar seek_add;
    /**
     * Every emoji sticker added from the list is kept here so its handles can be hidden before the
     * overlay is captured and when the user taps outside.
     */
    ArrayList<StickerImageView> stickerImageViewArrayList = new ArrayList<>();
    /**
     * file_count is the animation frame index used by picListofImages during a save.
     * movie_progress_count only counts FFmpeg progress messages.
     */
    int file_count = 0, movie_progress_count = 0;
    boolean isSaved = false;
    SeekBar sb_shadow;
    RecyclerListItem recyclerListItem;
    RecyclerTextItem recyclerTextItem;
    /**
     * Window setup has to come first, because window features must be requested before
     * setContentView installs the layout. itemId must then run before any view field is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Shows the interstitial that SplashActivity may have loaded, and only when it has
        // finished loading.
        if (SplashActivity.mInterstitialAd != null) {
            if (SplashActivity.mInterstitialAd.isLoaded()) {
                SplashActivity.mInterstitialAd.show();
                SplashActivity.isOnlyOne = false;
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scrnHeight = displayMetrics.heightPixels;
        scrnWidth = displayMetrics.widthPixels;
        // Binds every view field and starts the banner ad request. The rest of onCreate depends on
        // these fields being non-null.
        itemId();
        // A fresh player in the idle state, ready for setDataSource in playAssetsSound.
        mediaSound = new MediaPlayer();
        // Fills font with the file names in the font asset folder. The font swatches later build a
        // Typeface from "font/" plus each name.
        listAssetFiles("font");
        try {
            num_of_files = getAssets().list("anim1").length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Makes sure the asset copy and the frame folders exist before anything writes to them.
        File vdDir = new File(TARGET_BASE_PATH);
        if (!vdDir.exists()) {
            vdDir.mkdirs();
        }

        File sound_folder = new File(TARGET_BASE_PATH + "sound");
        if (!sound_folder.exists()) {
            sound_folder.mkdirs();
        }
        // Compares how many files are already in the sound folder with how many the sound assets
        // hold. For example, 7 and 7 skips the copy, while 0 against 7 copies the whole folder.
        int sound_folder_size = sound_folder.list().length;
        File vImages_folder = new File("/sdcard/test/v_i/");
        if (!vImages_folder.exists()) {
            vImages_folder.mkdirs();
        }
        try {
            if (sound_folder_size != getAssets().list("sound").length) {
                copyFileOrDir("sound");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starts on the animation tab with the formatting tools preselected, which matches the
        // adapters built at the end of onCreate.
        selection = SelectedValue.ANIM;
        selectedTextType = SelectedTextType.FORMATER;
        color = getResources().getIntArray(R.array.color_list);
        shadow = getResources().getIntArray(R.array.color_list);
        // This single StickerTextView is reused for the whole session. getTextFromDialog re-adds
        // the same instance, so at most one text sticker exists.
        stickerTextView = new StickerTextView(this, this);
        stickerTextView.setText("Enter Text");
        stickerTextView.setTextSize(20, 35);
        stickerTextView.setGravity(Gravity.CENTER);
        stickerTextView.setTextColor(Color.RED);
        stickerTextView.setTextSize(20, 35);
        stickerTextView.setShadow(1, Color.WHITE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stretches the video view to the full screen size so it matches the scrnWidth by
        // scrnHeight overlay bitmap drawn at save time.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        p.width = metrics.widthPixels;
        p.height = metrics.heightPixels;
        p.leftMargin = 0;
        videoView.setLayoutParams(p);
        // Starts the video and the overlay loop for pattern 1, the same as selected_pattern's
        // default "1".
        videoPlaywithAnim(1);

        // Save button. It works only while Const.isSaved is true, and it clears that flag at once,
        // so a second tap during the render shows the wait message instead.
        bt_down_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Const.isSaved) {
                    if (stickerTextView != null) {
                        // The placeholder text is blanked so it does not end up in the captured
                        // overlay.
                        if (stickerTextView.getText().equals("Enter Text")) {
                            stickerTextView.setText("");
                        }
                    }
                    // Sticker handles are hidden before MergingImageBackground draws rl_emojiText
                    // and rl_textEmoji into a bitmap, so the handles are not captured.
                    stickerTextView.setControlItemsHidden(true);
                    for (int i = 0; i < stickerImageViewArrayList.size(); i++) {
                        if (stickerImageViewArrayList.get(i) != null) {
                            stickerImageViewArrayList.get(i).setControlItemsHidden(true);
                        }
                    }
                    // Disables every control under rl_main, recursively, while the render runs.
                    disableEnableControl(false, rl_main);
                    rv.setEnabled(false);
                    // Old merged frames are cleared first, so saveImage writes into an empty v_m
                    // folder.
                    deleteFileifAvailable();
                    Const.isSaved = false;
                    new MainActivity.MergingImageBackground().execute();

                } else {
                    Snackbar.make(rl_main, "Wait Until Download Active", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // bt_down always answers with the wait message. It has no save action.
        bt_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(rl_main, "Wait Until Download Active", Snackbar.LENGTH_LONG).show();
            }
        });

        // Re-applies the shadow using the new seek value and the swatch color last picked in the
        // shadow list, which getTextShadowColor returns.
        sb_shadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.e("check_seek", i + "....");
                stickerTextView.setShadow(i, recyclerTextItem.getTextShadowColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Both option lists scroll horizontally. The same two adapters stay attached for the whole
        // session and are refilled through their swap methods.
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);

        // The main list starts in pattern mode, showing pattern_list.
        recyclerListItem = new RecyclerListItem(pattern_list, false);
        rv.setAdapter(recyclerListItem);

        LinearLayoutManager layoutManagerText = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rv_text_option.setLayoutManager(layoutManagerText);

        // The text-tools list starts on the formater icons, which matches selectedTextType
        // FORMATER.
        recyclerTextItem = new RecyclerTextItem(formater, false);
        rv_text_option.setAdapter(recyclerTextItem);

    }


    /**
     * Recursively copies an asset path into TARGET_BASE_PATH. A path whose listing is empty is
     * treated as a file. For example, "sound" lists "music1.mp3", so the method calls itself with
     * "sound/music1.mp3", finds an empty listing, and copies it to TARGET_BASE_PATH +
     * "sound/music1.mp3". I/O errors are logged and stop only the current level.
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[];
        try {
            Log.i("tag", "copyFileOrDir() " + path);
            assets = assetManager.list(path);
            // AssetManager.list returns an empty array for a file, which is why an empty listing
            // is routed to copyFile.
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = TARGET_BASE_PATH + path;
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);
                // Paths starting with images, sounds or webkit get no folder here and are not
                // descended into below.
                if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";

                    // With an empty root path the child names are used bare, with no leading
                    // slash.
                    if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                        copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Streams one asset into TARGET_BASE_PATH in 1 KB chunks. A ".jpg" suffix is dropped from the
     * target name, so "a/b.jpg" becomes TARGET_BASE_PATH + "a/b". Any exception is logged and the
     * file is skipped.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();

        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            InputStream in = assetManager.open(filename);
            if (filename.endsWith(".jpg"))
                newFileName = TARGET_BASE_PATH + filename.substring(0, filename.length() - 4);
            else
                newFileName = TARGET_BASE_PATH + filename;
            OutputStream out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }
    }

    /**
     * The path picks the field that receives the listing: "emoji" fills emoji_list_s and any other
     * path fills font. On an I/O error the previous array is kept.
     */
    private void listAssetFiles(String path) {
        try {
            if (!path.equals("emoji")) {
                font = getAssets().list(path);
                Log.e("check_font", "" + font.length);
            } else {
                emoji_list_s = getAssets().list(path);
                Log.e("check_font", "" + emoji_list_s.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the view tree depth-first and sets the same enabled state on every descendant, not
     * just the direct children.
     */
    private void disableEnableControl(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControl(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * Builds the merged frame images off the main thread. onPreExecute shows the progress panel,
     * doInBackground writes one JPEG per source image and reports its 1-based index, and
     * onPostExecute starts the encode when the percentage reads 100.
     */
    class MergingImageBackground extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rl_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                File vImagesFile = new File("/sdcard/test/v_i/");
                list = vImagesFile.listFiles();
                // File.compareTo orders by path name, so the frames are processed in name order,
                // and that order decides the nm numbering.
                Arrays.sort(list);
                // The sticker overlay is captured once and reused for every frame, so it stays
                // fixed across the whole video.
                Bitmap emoji = getEmoTextBitmap();

                merge_Storage = new File("/sdcard/test/v_m/");
                if (!merge_Storage.exists()) {
                    merge_Storage.mkdirs();
                }
                // i runs from 1 to list.length because both picListofImages and saveImage number
                // frames from 1. A frame that throws is logged and skipped, and the loop goes on.
                for (int i = 1; i <= list.length; i++) {
                    try {
                        picListofImages(i, emoji);
                        publishProgress(i);
                    } catch (Exception e) {
                        Log.e("Error_check", e + "");
                    }
                }

            } catch (Exception e) {
                Log.e("picListofImagesError", e + "");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.e("check_progress", "" + values[0]);
            // Percent is integer division. For example, frame 120 of 240 gives 120 * 100 / 240 =
            // 50 %, and the last frame always gives exactly 100.
            tv_percent.setText(((values[0] * 100) / list.length) + " %");
            seek_add.setProgress((values[0] * 100) / list.length);
        }

        /**
         * Reads the percent back from the label. The encode starts only when that reads at least
         * 100, which the final publishProgress(list.length) produces.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The current time in milliseconds names the output video. It is passed on as
            // current_time, whose length over 1 is what lets onSuccess run the audio stages.
            String v_name = System.currentTimeMillis() + "";

            isSaved = true;
            int percent = Integer.parseInt(tv_percent.getText().toString().replace(" %", ""));
            if (percent >= 100) {
                // Slot 13 of the shared encode command receives the output path and slot 2
                // receives the speed-dependent fps.
                Const.cmd_cre_vid[13] = "/sdcard/test/" + v_name + ".mp4";
                Const.cmd_cre_vid[2] = fps;

                File vFile = new File("/sdcard/test/v_w/");
                if (!vFile.exists()) {
                    vFile.mkdirs();
                }
                tv_process_name.setText("Video analyze...");
                executeCommand(Const.cmd_cre_vid, "create_video", v_name);
            }

        }
    }

    /**
     * Replaces any running overlay loop with a new one for asset folder anim<position>. The frame
     * counter lives inside the Runnable, so every pattern change restarts from the first frame.
     */
    private void showAnimateImage(int position) {

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        // This loop reposts itself with no delay, so it redraws as often as the main thread's
        // queue allows, not at a fixed rate. Frames are anim<position>/petals000.png,
        // petals001.png, ... and wrap after num_of_files - 1. The previous loop is stopped above,
        // and the last one when the activity is destroyed.
        runnable = new Runnable(){
            int frame = 0;
            public void run() {
                // Shows the next animation frame and loops back to the first one
                InputStream inputstream = null;
                try {
                    String fileName=String.format("petals%03d",frame);
                    inputstream =   getAssets().open("anim"+position+"/"+fileName+".png");
                    // Each frame is decoded from the asset again on every pass; nothing is cached
                    // between loops.
                    Drawable d = Drawable.createFromStream(inputstream,null);
                    iv.setImageDrawable(d);
                    frame++;
                    if(frame>num_of_files-1){
                        frame=0;
                    }
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(this, 0);
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Handles any result that carries data, whatever the request code. The picked item's file path
     * becomes slot 2 of cmd_get_images. It runs with an empty current_time, so its onSuccess
     * starts no audio stage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("check_result", requestCode + "==" + resultCode + "==" + data);
        if (data != null) {
            Uri selectedImageUri = data.getData();
            // getPath returns "Not found" instead of null when the URI has no row or no data
            // value.
            String filePath = getPath(getApplicationContext(), selectedImageUri);

            Log.d("Picture_Path", filePath);
            Log.e("Picture_command", getResources().getString(R.string.get_video_sec));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            p.width = metrics.widthPixels;
            p.height = metrics.heightPixels;
            p.leftMargin = 0;
            videoView.setLayoutParams(p);
            // Playback restarts from Const.v_path, the same source that videoPlaywithAnim uses.
            Uri uri = Uri.parse(Const.v_path);
            videoView.setVideoURI(uri);
            videoView.start();
            Const.cmd_get_images[2]=filePath;
            executeCommand(Const.cmd_get_images, "get_images","");
        }
    }
    /**
     * Frame count of the active anim folder. It bounds the overlay loop and the wrap in
     * picListofImages, and videoPlaywithAnim sets it for each pattern.
     */
    int num_of_files = 0;
    /**
     * Runs one FFmpeg command and reports to the shared progress panel. task_name is checked only
     * in onFinish. current_time carries the video name through the chained audio stages, and an
     * empty value marks a command with no follow-up.
     */
    private void executeCommand(String cmd[], String task_name,String current_time) {
        FFmpeg ffmpeg = FFmpeg.getInstance(MainActivity.this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // Each command resets the percent label to 0 % and shows the panel, so every
                    // stage of the chain starts its display from zero.
                    rl_progress.setVisibility(View.VISIBLE);
                    tv_percent.setText("0 %");
                    for (int i = 0; i < cmd.length; i++) {
                        Log.e("command_check", cmd[i]);
                    }
                }

                // Progress is the encoded frame count over the number of source frames. For
                // example, "frame=  120 fps=..." with 240 frames gives 120 * 100 / 240 = 50 %. The
                // count is read from after "frame=" up to "fps". Before a save has listed the
                // source frames, no progress is shown.
                @Override
                public void onProgress(String message) {
                    movie_progress_count++;
                    Log.e("check_", movie_progress_count + "");
                    Log.e("check_m_process", message + "");
                    if (message.contains("frame=") && list != null) {
                        rl_progress.setVisibility(View.VISIBLE);
                        Log.e("img_done", message.substring(message.indexOf("frame=") + 6, message.indexOf("fps")));
                        String total = message.substring(message.indexOf("frame=") + 6, message.indexOf("fps"));
                        total_img = Integer.parseInt(total.trim());
                        seek_add.setProgress((total_img * 100) / list.length);
                        tv_percent.setText(((total_img * 100) / list.length) + " %");
                    }
                }

                @Override
                public void onSuccess(String message) {

                    // Only commands tied to a saved video, with a timestamp name longer than 1
                    // character, continue the chain. Any preview music is stopped and released
                    // first.
                    if (current_time.length()>1) {
                        if (mediaSound != null) {
                            mediaSound.stop();
                            mediaSound.release();
                            mediaSound = null;
                        }


                        Log.e("sound_file_num", sound_file + "....");
                        // sound_file is a small state machine. A value of -1 means done, so
                        // ShareVideo opens. A value of 0 (no music) extracts the audio first and
                        // moves to -2. At -2 the extracted audio_video.mp3 is merged. Any value
                        // from 1 to 7 merges that music file directly. Both merge branches set -1,
                        // so the next success ends the chain.
                        if (sound_file == -1) {
                            tv_process_name.setText("Complete...");
                            rl_progress.setVisibility(View.GONE);
                            Intent intent = new Intent(MainActivity.this, ShareVideo.class);
                            intent.putExtra("s_v_name", current_time);
                            startActivity(intent);
                        } else if (sound_file == 0) {
                            tv_process_name.setText("Audio processing...");
                            executeCommand(Const.audio_from_video, "audio_from_video",current_time);
                            sound_file = -2;
                        } else if (sound_file == -2) {
                            Log.e("merge_Audio",  sound_file+"");
                            tv_process_name.setText("Video processing...");
                            // Slot 2 is the silent encoded video, slot 4 the audio file and slot
                            // 14 the output in v_w, which is named with the same timestamp.
                            Const.audio_merge_video[2] = "/sdcard/test/" +current_time + ".mp4";
                            Const.audio_merge_video[4] = "/sdcard/test/v_a/audio_video.mp3";
                            Const.audio_merge_video[14] = "/sdcard/test/v_w/" + current_time + ".mp4";
                            executeCommand(Const.audio_merge_video, "merge_audio", current_time);
                            sound_file = -1;
                        } else {
                            tv_process_name.setText("Video processing...");
                            Const.audio_merge_video[2] = "/sdcard/test/" +current_time + ".mp4";
                            // Merges the chosen track. For example, sound_file 3 reads music3.mp3
                            // from the copied sound folder.
                            Const.audio_merge_video[4] = "/sdcard/test/v_a/sound/music" + sound_file + ".mp3";
                            Const.audio_merge_video[14] = "/sdcard/test/v_w/" + current_time + ".mp4";
                            executeCommand(Const.audio_merge_video, "merge_audio", current_time);
                            sound_file = -1;
                        }
                    }
                }

                // Any failed stage hides the panel and stops the chain, since only onSuccess
                // starts the next command.
                @Override
                public void onFailure(String message) {
                    rl_progress.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "Video could not be saved", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {

                    if (task_name.equals("get_video")) {
                        isSaved = true;

                    }
                }
            });
        } catch (Exception e) {
            Log.e("check_error", e + "");
        }
    }

    /**
     * Resolves a content URI to its file path through the DATA column of the first row. When there
     * is no cursor, no row or a null value, the result is "Not found".
     */
    public static String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    /**
     * Stops and releases the preview music, flags Const.isBackPress and returns to the VideoView
     * activity, clearing activities above it before this one finishes.
     */
    public void back(View view) {
        if (mediaSound != null) {
            mediaSound.stop();
            mediaSound.release();
            mediaSound = null;
        }
        Const.isBackPress = true;
        // VideoView here is the activity class from this package. The widget field uses the full
        // android.widget name.
        Intent intent = new Intent(MainActivity.this, VideoView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Switches the main list to pattern thumbnails and highlights the pattern tab. Later taps on
     * the list then pick an overlay.
     */
    public void pattClick(View view) {
        selection = SelectedValue.ANIM;
        recyclerListItem.swap(pattern_list, false);
        visibilty(true);
        setClickOption(iv_anim, tv_anim, R.drawable.svg_anim_hov);
        setUnclickOption(iv_text, iv_emoji, iv_music, tv_text, tv_emoji, tv_music, R.drawable.svg_text, R.drawable.svg_emo, R.drawable.svg_music);

    }

    /**
     * With no text sticker yet, the edit dialog opens first, and text mode is entered only after a
     * valid submit. Otherwise the text tools are shown directly.
     */
    public void textClick(View view) {

        setClickOption(iv_text, tv_text, R.drawable.svg_text_hov);
        setUnclickOption(iv_anim, iv_emoji, iv_music, tv_anim, tv_emoji, tv_music, R.drawable.svg_anim, R.drawable.svg_emo, R.drawable.svg_music);

        if (rl_textEmoji.getChildCount() == 0) {

            getTextFromDialog("Enter Text");

        } else {
            selection = SelectedValue.TEXT;
            visibilty(false);
        }
    }

    public void emojiClick(View view) {
        selection = SelectedValue.EMOJI;
        // The emoji listing is re-read on every tap. The adapter uses only its length and loads
        // emoji/emoji<position>.png by index.
        listAssetFiles("emoji");
        recyclerListItem.swapEmoji(emoji_list_s, true);
        visibilty(true);
        setClickOption(iv_emoji, tv_emoji, R.drawable.svg_emo_hov);
        setUnclickOption(iv_anim, iv_text, iv_music, tv_anim, tv_text, tv_music, R.drawable.svg_anim, R.drawable.svg_text, R.drawable.svg_music);
    }

    /**
     * Shows the three speed rows. This tab changes no highlight.
     */
    public void videoSpeed(View view) {
        selection = SelectedValue.SPEED;
        recyclerListItem.swap(speed_list, false);
        visibilty(true);
    }

    /**
     * Shows the music rows. Row 0 is "no music" and row n plays music<n>.
     */
    public void musicClick(View view) {
        selection = SelectedValue.MUSIC;
        recyclerListItem.swap(sound_list, false);
        visibilty(true);
        setClickOption(iv_music, tv_music, R.drawable.svg_music_hov);
        setUnclickOption(iv_anim, iv_text, iv_emoji, tv_anim, tv_text, tv_emoji, R.drawable.svg_anim, R.drawable.svg_text, R.drawable.svg_emo);

    }

    /**
     * Resets three tabs to their plain icons and white labels. setClickOption highlights the
     * active tab in yellow.
     */
    private void setUnclickOption(ImageView iv1, ImageView iv2, ImageView iv3, TextView tv1, TextView tv2, TextView tv3, int icon1, int icon2, int icon3) {
        iv1.setImageResource(icon1);
        iv2.setImageResource(icon2);
        iv3.setImageResource(icon3);
        tv1.setTextColor(Color.parseColor("#FFFFFF"));
        tv2.setTextColor(Color.parseColor("#FFFFFF"));
        tv3.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void setClickOption(ImageView iv, TextView tv, int icon) {
        iv.setImageResource(icon);
        tv.setTextColor(Color.parseColor("#FFFC00"));
    }

    /**
     * true shows the main list and hides the text tools; false does the opposite.
     */
    private void visibilty(boolean t) {
        if (t) {
            rv.setVisibility(View.VISIBLE);
            rl_text_lay.setVisibility(View.GONE);
        } else {
            rv.setVisibility(View.GONE);
            rl_text_lay.setVisibility(View.VISIBLE);
        }
    }

    public void setDeletedTextView(View view) {

    }

    /**
     * Shadow swatches come from the same colors as the text colors. The shadow seek bar is shown
     * only on this tab, and its progress is read when a swatch is tapped.
     */
    public void shadow(View view) {
        selectedTextType = SelectedTextType.SHADOW;
        recyclerTextItem.swapText(shadow, false);
        sb_shadow.setVisibility(View.VISIBLE);
        setClickOption(iv_shadow, tv_text, R.drawable.svg_shadow_hov);
        setUnclickOption(iv_format, iv_font, iv_color, tv_anim, tv_text, tv_emoji, R.drawable.svg_format, R.drawable.svg_font, R.drawable.svg_color);
    }

    /**
     * Color swatches apply straight to the sticker text when tapped, and the shadow seek bar is
     * hidden.
     */
    public void color(View view) {
        selectedTextType = SelectedTextType.COLOR;
        recyclerTextItem.swapText(color, false);
        sb_shadow.setVisibility(View.GONE);
        setClickOption(iv_color, tv_text, R.drawable.svg_color_hov);
        setUnclickOption(iv_format, iv_font, iv_shadow, tv_speed, tv_speed, tv_speed, R.drawable.svg_format, R.drawable.svg_font, R.drawable.svg_shadow);
    }

    /**
     * Puts the font list in font mode, where rows render "Aa" in each asset font and the label,
     * not the icon, takes the tap.
     */
    public void font(View view) {
        selectedTextType = SelectedTextType.FONT;
        recyclerTextItem.swapTextFont(font, true);
        sb_shadow.setVisibility(View.GONE);
        setClickOption(iv_font, tv_text, R.drawable.svg_font_hov);
        setUnclickOption(iv_format, iv_color, iv_shadow, tv_speed, tv_speed, tv_speed, R.drawable.svg_format, R.drawable.svg_color, R.drawable.svg_shadow);
    }

    /**
     * Format icons map by index through setFormateValue.
     */
    public void formate(View view) {
        selectedTextType = SelectedTextType.FORMATER;
        recyclerTextItem.swapText(formater, false);
        sb_shadow.setVisibility(View.GONE);
        setClickOption(iv_format, tv_text, R.drawable.svg_format_hov);
        setUnclickOption(iv_font, iv_color, iv_shadow, tv_speed, tv_speed, tv_speed, R.drawable.svg_font, R.drawable.svg_color, R.drawable.svg_shadow);
    }

    /**
     * Reopens the dialog with the current sticker text, so it is prefilled whenever a sticker
     * exists.
     */
    public void showDialogForTextEditing(View view) {
        getTextFromDialog(stickerTextView.getText());
    }

    /**
     * Removes the text sticker. rl_textEmoji is then empty, so the next text tab tap opens the
     * dialog again.
     */
    public void showDialogDelete(View view) {

        rl_textEmoji.removeAllViews();
    }


    /**
     * Hides the handles on the text sticker and every emoji sticker without removing them.
     */
    public void clickOuter(View view) {
        stickerTextView.setControlItemsHidden(true);

        for (int i = 0; i < stickerImageViewArrayList.size(); i++) {
            if (stickerImageViewArrayList.get(i) != null) {
                stickerImageViewArrayList.get(i).setControlItemsHidden(true);
            }
        }
    }


    //region this section is for slide menu Show //...............................

    private void showBottom() {

        // Slides the options panel back in and turns the toggle into "Hide" with a clear
        // background.
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        ((ImageView) findViewById(R.id.iv_hide)).setImageResource(R.drawable.ic_collapse);
        ((TextView) findViewById(R.id.tv_hide)).setText("Hide");
        findViewById(R.id.rl_allContent).startAnimation(bottomUp);
        findViewById(R.id.rl_hide).setBackgroundColor(Color.parseColor("#00000000"));
        findViewById(R.id.rl_allContent).setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the panel's space in the layout, so the views around it do not shift.
     */
    private void hideBottom() {
        Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        ((ImageView) findViewById(R.id.iv_hide)).setImageResource(R.drawable.ic_expand);
        ((TextView) findViewById(R.id.tv_hide)).setText("Show");
        findViewById(R.id.rl_allContent).startAnimation(bottomDown);
        findViewById(R.id.rl_hide).setBackgroundColor(Color.parseColor("#22000000"));
        findViewById(R.id.rl_allContent).setVisibility(View.INVISIBLE);
    }

    /**
     * true while the panel is shown, which matches its visible start state.
     */
    boolean isExpend = true;

    public void hideClick(View view) {
        if (isExpend) {
            isExpend = false;
            hideBottom();
        } else {
            isExpend = true;
            showBottom();
        }
    }

    /**
     * Frame rate written into the encode command. The speed rows set 12, 24 or 48, and 24 is the
     * default.
     */
    String fps = "24";
    /**
     * Index of the chosen pattern row, where 0 means no overlay. It is passed to the frame merge
     * for each image.
     */
    public int anim_merge_pos = 0;
    /**
     * Row 0 is the "no animation" icon. Row n previews the overlay whose frames are in the anim<n>
     * asset folder.
     */
    int pattern_list[] = {
            R.drawable.svg_no_anim, R.drawable.gif1, R.drawable.gif2, R.drawable.gif3, R.drawable.gif4,
            R.drawable.gif5, R.drawable.gif6, R.drawable.gif7, R.drawable.gif8, R.drawable.gif9, R.drawable.gif10,
            R.drawable.gif11, R.drawable.gif12

    };

    /**
     * Three rows for the speed choices. Their meaning comes from position only: 0 is slow, 1 is
     * normal and 2 is fast.
     */
    int speed_list[] = {
            R.drawable.play, R.drawable.play, R.drawable.play
    };

    /**
     * Row 0 means no music. Rows 1 to 7 map to music1.mp3 through music7.mp3.
     */
    int sound_list[] = {
            R.drawable.svg_no_anim, R.drawable.svg_music_file, R.drawable.svg_music_file, R.drawable.svg_music_file,
            R.drawable.svg_music_file, R.drawable.svg_music_file, R.drawable.svg_music_file, R.drawable.svg_music_file
    };
    /**
     * Builds merged frame i, which is 1-based, from source image list[i - 1], the next overlay
     * frame and the sticker bitmap, and saves it as nm<i>.
     */
    private void picListofImages(int i, Bitmap emojiTextBitmap) {
        Bitmap anim = null;
        // file_count is advanced before use, so the first frame taken is petals001. With
        // num_of_files 5 the sequence is 1, 2, 3, 4, 0, 1 and so on, which keeps the index inside
        // 0 to 4.
        if (file_count <= num_of_files-2) {
            file_count++;
        } else {
            file_count = 0;
        }

        InputStream inputstream = null;
        try {
            String fileName = String.format("petals%03d", file_count);
            // The frame comes from the pattern picked in the list, not from the preview loop's own
            // counter.
            inputstream = getAssets().open("anim" + selected_pattern + "/" + fileName + ".png");
            anim = BitmapFactory.decodeStream(inputstream);
            inputstream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("check_val", "" + list[i - 1]);
        saveImage(Utility.getBitmapWithMergeImage(BitmapFactory.decodeFile("" + list[i - 1]), anim, emojiTextBitmap, scrnWidth, scrnHeight, anim_merge_pos), i);
    }

    /**
     * Folder number of the chosen pattern, as text, for building "anim" + selected_pattern.
     */
    String selected_pattern = "1";

    /**
     * Captures both sticker layers into one transparent ARGB_8888 bitmap at screen size. At 1080
     * by 1920 that is 1080 * 1920 * 4, about 8.3 MB.
     */
    private Bitmap getEmoTextBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(scrnWidth, scrnHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The emoji layer is drawn first and the text layer over it, so text sits on top where
        // they overlap.
        rl_emojiText.draw(canvas);
        rl_textEmoji.draw(canvas);
        return bitmap;
    }

    private boolean doubleBackToExitPressedOnce = false;

    /**
     * The first press only warns and arms the flag for 2000 ms. A second press inside that window
     * leaves the same way back does.
     */
    @Override
    public void onBackPressed() {
        if (!doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.pressback), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);
        } else {
            if (mediaSound != null) {
                mediaSound.stop();
                mediaSound.release();
                mediaSound = null;
            }
            Const.isBackPress = true;
            Intent intent = new Intent(MainActivity.this, VideoView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Writes one merged frame as a JPEG at quality 90 into merge_Storage. Errors are logged and
     * that frame is skipped.
     */
    private void saveImage(Bitmap bm, int number) {
        // %03d pads to at least three digits: 7 becomes nm007.jpg and 1000 becomes nm1000.jpg.
        String digits=String.format("%03d",number);
        File imageFile = new File(merge_Storage, "nm"+digits+".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("exce__", e + "...");
        }
    }

    /**
     * Source frame files for the current save. It also serves as the denominator for both progress
     * displays, which is why onProgress waits until it is set.
     */
    File[] list;
    /**
     * Audio stage selector read by onSuccess. The music rows set it to their position, and the
     * chain moves it to -2 or -1.
     */
    int sound_file = 0;

    /**
     * Empties the merged-frame folder, but only when it holds more than one entry, so a folder
     * with a single file is left as it is.
     */
    private void deleteFileifAvailable() {
        try {
            File fFile = new File("/sdcard/test/v_m/");
            if (fFile.isDirectory()) {

                // This local list shadows the field of the same name, so the frame list is not
                // touched here.
                String[] list = fFile.list();
                if (list.length > 1) {

                    for (int i = 0; i < list.length; i++) {
                        File fileToBeDeleted = new File(fFile, list[i]);
                        fileToBeDeleted.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("dir_exe", "" + e);
        }
    }

    /**
     * Looks up every view used by the activity by id. It must run right after setContentView.
     */
    private void itemId() {
        rl_main = findViewById(R.id.rl_main);
        bt_down = findViewById(R.id.bt_down);
        bt_down_a = findViewById(R.id.bt_down_act);
        videoView = findViewById(R.id.video_view);
        iv = findViewById(R.id.iv);
        rl_patt = findViewById(R.id.rl_patt);
        rl_text = findViewById(R.id.rl_text);
        rl_emoji = findViewById(R.id.rl_emoji);
        rl_speed = findViewById(R.id.rl_speed);
        rl_emojiText = findViewById(R.id.rl_emojiText);
        rl_textEmoji = findViewById(R.id.rl_textEmoji);
        rv = findViewById(R.id.rv);
        rv_text_option = findViewById(R.id.rv_text_option);
        rl_progress = findViewById(R.id.rl_progress);
        tv_percent = findViewById(R.id.tv_percent);
        tv_process_name = findViewById(R.id.tv_process_name);
        seek_add = findViewById(R.id.seek_add);
        rl_text_lay = findViewById(R.id.rl_text_lay);

        sb_shadow = findViewById(R.id.sb_shadow);
        iv_anim = findViewById(R.id.iv_patt);
        iv_text = findViewById(R.id.iv_text);
        iv_emoji = findViewById(R.id.iv_emoji);
        iv_speed = findViewById(R.id.iv_speed);
        iv_music = findViewById(R.id.iv_music);
        tv_anim = findViewById(R.id.tv_patt);
        tv_text = findViewById(R.id.tv_text);
        tv_emoji = findViewById(R.id.tv_emoji);
        tv_speed = findViewById(R.id.tv_speed);
        tv_music = findViewById(R.id.tv_music);
        iv_format = findViewById(R.id.iv_format);
        iv_font = findViewById(R.id.iv_font);
        iv_color = findViewById(R.id.iv_color);
        iv_shadow = findViewById(R.id.iv_shadow);


        // The banner ad request is made once, here. onResume and onPause then resume and pause the
        // same AdView.
        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Loads sound/<name>.mp3 straight from the asset descriptor, prepares it synchronously and
     * loops it. The player must be idle, which the MUSIC case ensures by creating a new one before
     * each call. Any failure is only printed.
     */
    private void playAssetsSound(String sound_name) {
        try {
            // openFd needs the asset to be stored uncompressed in the package. If it is not, the
            // exception lands in the catch below.
            AssetFileDescriptor afd = getAssets().openFd("sound/" + sound_name + ".mp3");
            Log.e("m_file_path", afd + "");
            mediaSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaSound.prepare();
            mediaSound.setVolume(10f, 10f);

            mediaSound.setLooping(true);
            mediaSound.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only installs a prepared listener, so the speed applies the next time the video is prepared,
     * for example when videoPlaywithAnim or onActivityResult sets the URI again. Example: row 2
     * sets 4f, so playback runs at four times normal speed with the pitch kept at 1.
     */
    private void setVideoSpeed(float speed) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // PlaybackParams exists from API 23 (M). On older devices the speed choice changes
                // only fps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams myPlayBackParams = new PlaybackParams();
                    myPlayBackParams.setSpeed(speed);
                    myPlayBackParams.setPitch(1);

                    myPlayBackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT);
                    mp.setPlaybackParams(myPlayBackParams);
                    Log.e("get_video_speed", myPlayBackParams.getSpeed() + "___");
                }
            }
        });
    }

    /**
     * Opens a non-blocking dialog and returns at once, so the returned value is still the initial
     * "". The entered text is applied in the submit listener, and the callers here ignore the
     * return value.
     */
    private String getTextFromDialog(String oldVal) {
        // A one-element array, so the anonymous listener can write the result into an effectively
        // final local.
        String[] ret_val = {""};

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.text_dialog);
        EditText et_text = dialog.findViewById(R.id.etCounterText);
        android.widget.TextView buttonSubmit = dialog.findViewById(R.id.bt_submit);

        // Placeholder text and an empty sticker layer both show a hint. Otherwise the field is
        // prefilled with the current text.
        if (oldVal.matches("Enter Text")) {
            et_text.setHint("Enter Text");
        } else {
            if (rl_textEmoji.getChildCount() == 0) {
                et_text.setHint("Enter Text");
            } else {
                et_text.setText(oldVal);
            }
        }


        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret_val[0] = et_text.getText().toString();
                // An empty entry keeps the dialog open and only shows a toast.
                if (ret_val[0].length() < 1) {
                    Toast.makeText(MainActivity.this, "Required Text", Toast.LENGTH_SHORT).show();

                } else {
                    dialog.cancel();
                    stickerTextView.setText("" + ret_val[0]);
                    stickerTextView.setTextColor(Color.parseColor("#FF9311"));
                    // A view can have only one parent, so the layer is emptied before the reused
                    // stickerTextView is added back.
                    rl_textEmoji.removeAllViews();
                    rl_textEmoji.addView(stickerTextView);
                    Log.e("check_size", rl_emojiText.getChildCount() + "");
                    // Keeps the last submitted text in text_val.
                    MainActivity.this.text_val = ret_val[0];
                    selection = SelectedValue.TEXT;
                    visibilty(false);
                    iv_anim.setImageResource(R.drawable.svg_anim);
                    iv_text.setImageResource(R.drawable.svg_text_hov);
                    iv_emoji.setImageResource(R.drawable.svg_emo);
                    iv_speed.setImageResource(R.drawable.svg_speed);
                }
            }
        });
        dialog.show();
        return ret_val[0];
    }

    String text_val = " ";
    /**
     * Order matters: setFormateValue maps index 0 to left, 1 to center, 2 to right, 3 to bold and
     * 4 to underline.
     */
    int[] formater = {
            R.drawable.icon_left,
            R.drawable.icon_center,
            R.drawable.icon_right,
            R.drawable.icon_bold,
            R.drawable.icon_underline
    };

    /**
     * Shows the save button once Const.isSaved has been set. Being static, it works through the
     * static bt_down_a field.
     */
    public static void operationDoneInfo() {
        if (Const.isSaved) {
            bt_down_a.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frame count parsed from the latest FFmpeg progress line.
     */
    int total_img;

    /**
     * Applies the formater row at pos. Indexes 0 to 2 set alignment and 3 bolds, while 4 and any
     * other index fall to underline.
     */
    private void setFormateValue(int pos) {
        switch (pos) {
            case 0:
                stickerTextView.setGravity(Gravity.LEFT);
                break;
            case 1:
                stickerTextView.setGravity(Gravity.CENTER);
                break;
            case 2:
                stickerTextView.setGravity(Gravity.RIGHT);
                break;
            case 3:
                stickerTextView.setBold();
                break;
            default:
                stickerTextView.setUnderline();
                break;

        }
    }

    /**
     * Coming back to this activity always restarts the video with overlay pattern 1, whatever
     * pattern was picked before.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        videoPlaywithAnim(1);
    }

    /**
     * Restarts the video from Const.v_path, then counts the frames in anim<postion> and starts the
     * overlay loop for that folder. If the folder cannot be listed, num_of_files keeps its old
     * value and no new loop starts.
     */
    private void videoPlaywithAnim(int postion) {

        Uri uri = Uri.parse(Const.v_path);
        videoView.setVideoURI(uri);
        videoView.start();

        // Keeps the video's player so the MUSIC rows can change its volume, and loops the video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoSound = mp;
                videoSound.setLooping(true);

            }
        });

        try {
            num_of_files = getAssets().list("anim" + postion).length;
            showAnimateImage(postion);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Stops the overlay loop so it does not keep reposting after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * One adapter shared by the pattern, speed, music and emoji lists. isEmoji picks between int
     * drawable rows and emoji assets. The live selection field decides how a row is drawn and what
     * a tap does.
     */
    private class RecyclerListItem extends RecyclerView.Adapter<ViewHolder> {

        int list_img[];
        boolean isEmoji;
        String _emoji_list[];

        RecyclerListItem(int[] list_img, boolean isEmoji) {
            this.list_img = list_img;
            this.isEmoji = isEmoji;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.recycler_list_item, parent, false);
            return new ViewHolder(view);

        }

        /**
         * Binding depends on the mode. Emoji rows load emoji/emoji<position>.png from assets,
         * pattern rows load pattern_list through Glide with row 0 as the static no-animation icon,
         * and other modes use list_img. A missing emoji asset leaves that row without an image or
         * a click listener.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder hold, int position) {

            if (!isEmoji) {
                if (selection == SelectedValue.ANIM) {
                    if (position != 0) {
                        Glide.with(MainActivity.this).load(pattern_list[position]).into(hold.iv);
                    } else {
                        hold.iv.setImageResource(R.drawable.svg_no_anim);

                    }
                } else {
                    hold.iv.setImageResource(list_img[position]);
                }
            } else {
                InputStream inputstream = null;
                try {
                    inputstream = getAssets().open("emoji/emoji" + position + ".png");
                    Drawable d = Drawable.createFromStream(inputstream, null);
                    hold.iv.setImageDrawable(d);
                    inputstream.close();
                } catch (IOException e) {
                    return;
                }
            }

            // The switch reads selection at tap time, so a row acts according to whichever tab is
            // active when it is tapped.
            hold.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (selection) {
                        case EMOJI:
                            hold.iv.invalidate();
                            // The emoji drawable comes from Drawable.createFromStream on a PNG,
                            // which yields a BitmapDrawable, so its bitmap can be reused for the
                            // sticker.
                            BitmapDrawable drawable = (BitmapDrawable) hold.iv.getDrawable();
                            Bitmap pickedBitmaps = drawable.getBitmap();

                            Log.e("child_check", rl_emojiText.getChildCount() + "");
                            StickerImageView stickerImageView = new StickerImageView(MainActivity.this);
                            stickerImageView.setImageBitmap(pickedBitmaps);
                            rl_emojiText.addView(stickerImageView);
                            // Tracked so the save and clickOuter paths can hide this sticker's
                            // handles.
                            stickerImageViewArrayList.add(stickerImageView);
                            Log.e("check_size", rl_emojiText.getChildCount() + "");
                            break;
                        case TEXT:
                            getTextFromDialog("Enter Text");
                            break;
                        // Row 0 stops the overlay loop and hides it. Any other row restarts the
                        // video and the loop for anim<position> and records the pattern for the
                        // save.
                        case ANIM:
                            anim_merge_pos = position;
                            if (anim_merge_pos == 0) {
                                handler.removeCallbacks(runnable);
                                iv.setVisibility(View.INVISIBLE);
                            } else {
                                handler.removeCallbacks(runnable);
                               selected_pattern=position+"";
                                iv.setVisibility(View.VISIBLE);
                                videoPlaywithAnim(position);
                            }
                            break;
                        // Each row sets the encode fps and the preview speed together: row 0 gives
                        // 12 fps at 0.1x, row 1 gives 24 fps at 1x and row 2 gives 48 fps at 4x.
                        case SPEED:
                            if (position == 0) {
                                fps = "12";
                                setVideoSpeed(0.1f);
                            } else if (position == 1) {
                                fps = "24";
                                setVideoSpeed(1f);
                            } else if (position == 2) {
                                fps = "48";
                                setVideoSpeed(4f);
                            }
                            break;
                        // Stores the row as sound_file for the save chain. Row 0 releases the
                        // music and restores the video's volume, while any other row mutes the
                        // video and plays music<position>.
                        case MUSIC:
                            sound_file = position;
                            Log.e("posi_working", "working....");
                            if (position == 0) {
                                if (mediaSound != null) {
                                    mediaSound.stop();
                                    mediaSound.release();
                                    mediaSound = null;
                                    videoSound.setVolume(1f, 1f);
                                    videoSound.setLooping(true);
                                }
                            } else {
                                videoSound.setVolume(0f, 0f);
                                videoSound.setLooping(true);
                                if (mediaSound != null) {
                                    mediaSound.stop();
                                    mediaSound.release();
                                }
                                // A new player is created every time, because playAssetsSound
                                // needs an idle player for setDataSource.
                                mediaSound = new MediaPlayer();
                                playAssetsSound("music" + position);
                            }
                            break;
                    }
                }

            });

        }

        /**
         * The count follows the current mode, so a swap must set the matching array before
         * notifyDataSetChanged rebinds the rows.
         */
        @Override
        public int getItemCount() {
            if (!isEmoji) {
                return list_img.length;
            } else {
                return _emoji_list.length;
            }
        }

        /**
         * Replaces the rows and the mode together and rebinds every visible row.
         */
        public void swap(int[] list_img, boolean b) {
            this.list_img = list_img;
            this.isEmoji = b;
            notifyDataSetChanged();
        }

        public void swapEmoji(String[] emoji, boolean b) {
            this._emoji_list = emoji;
            this.isEmoji = b;
            notifyDataSetChanged();
        }
    }

    /**
     * Holder shared by both adapters. Each row has an image and a font-sample label, and the
     * binder shows only one of them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv_font;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv = itemView.findViewById(R.id.iv);
            tv_font = itemView.findViewById(R.id.tv_font_text);

        }
    }


    /**
     * Adapter for the text tools. selectedTextType decides whether rows are color swatches, font
     * samples or format icons, and what a tap applies to the single text sticker.
     */
    private class RecyclerTextItem extends RecyclerView.Adapter<ViewHolder> {

        int list_img[];
        boolean isFont;
        String font_list[];
        /**
         * Last shadow color picked. It stays 0, a fully transparent color int, until a shadow
         * swatch is tapped.
         */
        int color_shadow;

        RecyclerTextItem(int[] list_img, boolean isFont) {
            this.list_img = list_img;
            this.isFont = isFont;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.recycler_list_item, parent, false);
            return new ViewHolder(view);

        }

        /**
         * Read by the shadow seek bar listener so dragging keeps the chosen shadow color.
         */
        public int getTextShadowColor() {
            return this.color_shadow;
        }

        /**
         * Color and shadow rows paint the swatch as the image background. Font rows show "Aa" in
         * each asset font. Format rows use the icon drawable as the background.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            if (selectedTextType == SelectedTextType.COLOR || selectedTextType == SelectedTextType.SHADOW) {
                holder.tv_font.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setBackgroundColor(list_img[position]);

            } else if (selectedTextType == SelectedTextType.FONT) {
                // The Typeface is built from the activity's font listing, the same array that
                // swapTextFont stores as font_list.
                Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/" + font[position]);
                holder.iv.setVisibility(View.GONE);
                holder.tv_font.setVisibility(View.VISIBLE);
                holder.tv_font.setTypeface(custom_font);
                holder.tv_font.setText("Aa");
            } else {
                holder.tv_font.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
                holder.iv.setBackgroundResource(list_img[position]);
            }

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (selectedTextType) {
                        case FONT:
                            break;
                        case COLOR:
                            stickerTextView.setTextColor(list_img[position]);
                            break;
                        // Applies the shadow with the seek bar's current value and remembers the
                        // color for later seek changes.
                        case SHADOW:
                            stickerTextView.setShadow(sb_shadow.getProgress(), list_img[position]);
                            color_shadow = list_img[position];
                            break;
                        case FORMATER:
                            setFormateValue(position);
                            break;

                    }

                }
            });

            // In font mode only the label is visible, so this listener is the one that applies the
            // font.
            holder.tv_font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/" + font[position]);
                    stickerTextView.setTypeface(custom_font);
                }
            });

        }


        /**
         * Font mode counts font_list. Every other mode counts list_img.
         */
        @Override
        public int getItemCount() {
            if (!isFont) {
                return list_img.length;
            } else {
                return font_list.length;
            }
        }

        /**
         * Used for the color, shadow and format modes, all of which hold int values.
         */
        public void swapText(int[] list_i, boolean b) {
            this.list_img = list_i;
            this.isFont = b;
            notifyDataSetChanged();
        }

        /**
         * Switches to font mode. The font names are then read from font at bind and tap time.
         */
        public void swapTextFont(String[] font_, boolean b) {
            this.font_list = font_;
            this.isFont = b;
            notifyDataSetChanged();
        }
    }
}
