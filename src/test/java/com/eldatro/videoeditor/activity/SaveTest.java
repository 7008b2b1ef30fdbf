/*
 * Robolectric tests that open the editor on a generated clip, wait for its frames to be extracted,
 * tap save, follow the started intent to ShareVideo, and then check the written mp4 with the
 * external ffprobe and ffmpeg tools. The steps ready, save and assertVideo are shared, and ready
 * must run before save. Results are read from /sdcard/test: v_i holds extracted frames, v_m merged
 * frames and v_w finished videos. Const carries static state (the clip path, the extraction
 * command, isSaved) that the activity sets and the tests then read.
 */
package com.eldatro.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldatro.videoeditor.R;
import com.eldatro.videoeditor.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Choosing a clip, saving it as a video and sharing the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    /**
     * Extracted frames land here as img###.jpg, and the tests both seed and inspect this folder.
     */
    static final File FRAMES = new File("/sdcard/test/v_i/");

    /** The editor on a clip picked in the chooser, once its frames are extracted. */
    static MainActivity ready(File clip) throws Exception {
        MainActivity editor = Host.editor(clip);
        Host.awaitSave(editor, 60);
        return editor;
    }

    /**
     * Waits through Host.await until the Material snackbar's text view exists, then reads its
     * text.
     */
    static String snackbar(Activity activity) {
        Host.await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null, 5);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Taps save (twice: the second tap only says to wait), and waits for the share screen. */
    static File save(MainActivity editor) {
        Host.main(() -> editor.findViewById(R.id.bt_down_act).performClick());
        Host.main(() -> editor.findViewById(R.id.bt_down_act).performClick());
        assertEquals("Wait Until Download Active", snackbar(editor));
        // Host.next gives the next started activity intent, which carries the output name in the
        // s_v_name extra.
        Intent share = Host.next(300);
        assertEquals(ShareVideo.class.getName(), share.getComponent().getClassName());
        // The circular progress bar must sit at exactly 100 by the time the share screen starts.
        assertEquals(100f, Host.main(((com.mikhaellopez.circularprogressbar.CircularProgressBar) editor.findViewById(R.id.seek_add))::getProgress), 0f);
        // The path is rebuilt from the extra: s_v_name "abc" gives /sdcard/test/v_w/abc.mp4.
        return new File("/sdcard/test/v_w/" + share.getStringExtra("s_v_name") + ".mp4");
    }

    /** The saved video: its frame rate and frame count, a sound, and frames that grow brighter. */
    static void assertVideo(File video, int fps, int frames) throws Exception {
        // ffprobe prints one csv line per stream, such as "video,24/1,48". The check needs the
        // video stream first, with a whole-number rate, and an audio line right after it.
        String streams = new String(Host.run("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=codec_type,r_frame_rate,nb_read_frames", "-of", "csv=p=0", video.getPath()));
        assertTrue(streams, streams.startsWith("video," + fps + "/1," + frames + "\naudio,"));
        // Scaling each frame to 1x1 gray makes ffmpeg emit one byte per frame, which is that
        // frame's mean brightness.
        byte[] brightness = Host.run("ffmpeg", "-loglevel", "error", "-i", video.getPath(), "-vf", "scale=1:1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-");
        for (int i = 1; i < brightness.length; i++) {
            // Bytes are masked to 0..255, and each frame may be at most one level darker than the
            // one before it: 100 then 99 passes, but 100 then 98 fails.
            assertTrue("frame " + i + " of " + Arrays.toString(brightness), (brightness[i] & 255) >= (brightness[i - 1] & 255) - 1);
        }
    }

    @Test
    public void chooserExtractsOnlyThePickedClipsFrames() throws Exception {
        // A stale img999.jpg is seeded, so the later count proves that old frames are removed
        // before extraction.
        FRAMES.mkdirs();
        new File(FRAMES, "img999.jpg").createNewFile();
        File clip = Host.clip("chosen", 1);
        MainActivity editor = Host.editor(clip);
        assertEquals(clip.getPath(), Const.v_path);
        // Index 2 of the extraction command is the input path.
        assertEquals(clip.getPath(), Const.cmd_get_images[2]);
        // Tapping bt_down before extraction has finished shows the wait message.
        Host.main(() -> editor.findViewById(R.id.bt_down).performClick());
        assertEquals("Wait Until Download Active", snackbar(editor));
        Host.awaitSave(editor, 60);
        assertTrue(Const.isSaved);
        String[] frames = FRAMES.list();
        Arrays.sort(frames);
        // A clip of length 1 yields 24 frames, so the sorted list ends at img024.jpg and
        // img999.jpg is gone.
        assertEquals(24, frames.length);
        assertEquals("img024.jpg", frames[23]);
    }

    @Test
    public void saveKeepsTheClipsOwnSound() throws Exception {
        // A clip of length 2 saved unchanged keeps 24 fps and 48 frames, and it must still carry
        // an audio stream.
        assertVideo(save(ready(Host.clip("own", 2))), 24, 48);
    }

    @Test
    public void failedSaveOfASilentClipHidesTheProgressAndSaysSo() throws Exception {
        File silent = new File("target/silent.mp4").getAbsoluteFile();
        // The silent input is the loud clip remuxed with -an, which drops the audio and copies the
        // video stream.
        Host.run("ffmpeg", "-loglevel", "error", "-y", "-i", Host.clip("loud", 1).getPath(), "-an", "-c", "copy", silent.getPath());
        MainActivity editor = ready(silent);
        Host.main(() -> editor.findViewById(R.id.bt_down_act).performClick());
        // A failed save has to hide rl_progress and raise a toast, and no share intent is
        // expected.
        Host.await(() -> editor.findViewById(R.id.rl_progress).getVisibility() == View.GONE, 60);
        assertEquals("Video could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveMergesAnimationStickerAndMusicAtTwelveFpsThenASecondShorterClip() throws Exception {
        MainActivity editor = ready(Host.clip("long", 2));
        EditorTest.prepared(editor, new MediaPlayer());
        // Strip positions pick animation 1, then an emoji, a speed and a music track. With that
        // speed, the same 48 frames come out at 12 fps instead of 24.
        RecyclerView strip = editor.findViewById(R.id.rv);
        EditorTest.tap(strip, 1);
        EditorTest.on(() -> editor.emojiClick(null));
        EditorTest.tap(strip, 0);
        EditorTest.on(() -> editor.videoSpeed(null));
        EditorTest.tap(strip, 0);
        EditorTest.on(() -> editor.musicClick(null));
        EditorTest.tap(strip, 2);
        assertVideo(save(editor), 12, 48);

        // The first merged frame: animation 1 (red) at its second frame, the emoji (yellow) in the middle.
        Bitmap first = BitmapFactory.decodeFile("/sdcard/test/v_m/nm001.jpg");
        // The sample point is scaled from 21/90 across and 32/160 down, so on a 90x160 frame it is
        // pixel (21, 32).
        int dot = first.getPixel(21 * first.getWidth() / 90, 32 * first.getHeight() / 160);
        assertTrue(Color.red(dot) > 200 && Color.green(dot) < 120);
        int emoji = first.getPixel(first.getWidth() / 2, first.getHeight() / 2);
        assertTrue(Color.red(emoji) > 200 && Color.green(emoji) > 200 && Color.blue(emoji) < 120);

        // Going back starts another activity, and launching it lets a fresh 1-length clip be saved
        // at the default 24 fps.
        EditorTest.on(() -> editor.back(null));
        Host.start(Host.next(1));
        assertVideo(save(ready(Host.clip("short", 1))), 24, 24);
    }

    @Test
    public void shareVideoPlaysAndSendsTheSavedFile() throws Exception {
        // A clip is copied straight into v_w, so ShareVideo is tested without running a save.
        File saved = new File("/sdcard/test/v_w/shared.mp4");
        saved.getParentFile().mkdirs();
        Files.copy(Host.clip("shared", 1).toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShareVideo share = Host.start(new Intent(RuntimeEnvironment.getApplication(), ShareVideo.class).putExtra("s_v_name", "shared"));
        // The VideoView must point at the file Uri built from s_v_name.
        assertEquals(Uri.fromFile(saved).toString(), shadowOf((android.widget.VideoView) share.findViewById(R.id.video_view)).getVideoURIString());
        Host.main(() -> share.findViewById(R.id.bt_share).performClick());
        // The share tap starts a chooser, and the ACTION_SEND intent travels in its EXTRA_INTENT.
        Intent send = Host.next(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void editorResultExtractsThePickedClipAndUnknownUrisAreNotFound() throws Exception {
        MainActivity editor = ready(Host.clip("first", 1));
        File picked = Host.clip("picked", 2);
        Uri uri = Host.media(picked);
        // Request code 2 with RESULT_OK and a media Uri makes the editor resolve the file path and
        // extract frames from it.
        EditorTest.on(() -> editor.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(uri)));
        assertEquals(picked.getPath(), Const.cmd_get_images[2]);
        // img048.jpg appears only after the 2-length clip has been extracted.
        Host.await(() -> new File(FRAMES, "img048.jpg").exists(), 60);
        // An id that Host.media did not register resolves to the text "Not found" instead of a
        // path.
        assertEquals("Not found", MainActivity.getPath(editor, Uri.parse("content://media/external/video/media/99")));
    }
}
