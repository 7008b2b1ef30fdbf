/*
 * Plays the video named by the s_v_name extra as soon as the screen opens, and hands the same file
 * to the system share chooser. onCreate must run before share, because share reads the video field
 * that onCreate sets.
 */
package com.eldatro.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.eldatro.videoeditor.R;

import java.io.File;

/**
 * Plays the saved video /sdcard/test/v_w/<s_v_name>.mp4 and shares it.
 */
public class ShareVideo extends AppCompatActivity {
    File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);
        // The extra is placed between the folder and the ".mp4" suffix, so the extra holds only
        // the bare name.
        video = new File("/sdcard/test/v_w/" + getIntent().getStringExtra("s_v_name") + ".mp4");
        android.widget.VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.fromFile(video));
        videoView.start();
    }

    public void share(View view) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/mp4");
        // The stream is a file Uri of the same path that the preview plays.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        startActivity(Intent.createChooser(send, "Share video"));
    }
}
