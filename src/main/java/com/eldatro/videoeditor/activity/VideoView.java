/*
 * Lets the user pick a video from the media store and copies its path into the shared Const
 * commands. It then empties the frame folder, starts frame extraction in the background and opens
 * the editor at once. The editor reads Const.v_path and Const.isSaved. A successful extraction
 * sets isSaved and calls MainActivity.operationDoneInfo. The Const entries must be filled before
 * execute is called, because FFmpeg copies the command array at that moment.
 */
package com.eldatro.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eldatro.videoeditor.R;
import com.eldatro.videoeditor.libffmpeg.ExecuteBinaryResponseHandler;
import com.eldatro.videoeditor.libffmpeg.FFmpeg;
import com.eldatro.videoeditor.util.Const;

import java.io.File;

/**
 * The chooser: the user picks a video from the media store. Its frames are extracted to
 * /sdcard/test/v_i/ while the editor opens on it; when they are all there it may be saved.
 */
public class VideoView extends AppCompatActivity {
    static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
    }

    public void chooseVideo(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the shared state untouched and does not open the editor.
        if (resultCode != RESULT_OK) {
            return;
        }
        Const.v_path = MainActivity.getPath(this, data.getData());
        Const.cmd_get_images[2] = Const.v_path;
        Const.audio_from_video[2] = Const.v_path;
        // Cleared before extraction starts, so the editor treats the clip as not yet saveable
        // until onSuccess sets the flag again.
        Const.isSaved = false;
        File frames = new File("/sdcard/test/v_i/");
        // mkdirs creates the folder on first use. Removing the old frames keeps images from an
        // earlier, longer clip out of the new set.
        frames.mkdirs();
        for (File frame : frames.listFiles()) {
            frame.delete();
        }
        FFmpeg.getInstance(this).execute(Const.cmd_get_images, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                Const.isSaved = true;
                MainActivity.operationDoneInfo();
            }
        });
        // Started right away rather than after extraction, so the editor opens while the frames
        // are still being written.
        startActivity(new Intent(this, MainActivity.class));
    }
}
