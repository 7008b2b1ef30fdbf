/*
 * Drives the app through Host the way a user would. It starts the splash screen, follows its
 * intent to the chooser and, when a video property is set, picks that file and follows on to the
 * editor. Each activity is started from the intent the previous one issued.
 */
package com.eldatro.videoeditor.activity;

import android.content.Intent;

import com.eldatro.videoeditor.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start command: runs the app from its launcher, following each screen that it opens and
 * saving a screenshot of each in target/screens/. With -Dvideo=FILE the user picks that video
 * in the chooser, and the editor opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        SplashActivity splash = Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Host.screenshot(splash, "1-splash");
        VideoView chooser = Host.start(Host.next(5));
        Host.screenshot(chooser, "2-chooser");
        String video = System.getProperty("video");
        // Without the property, the run ends after the chooser screenshot.
        if (video == null) {
            return;
        }
        Host.pick(chooser, new File(video));
        MainActivity editor = Host.start(Host.next(5));
        // Allows up to 120 seconds for ffmpeg to extract every frame before the editor's
        // screenshot.
        Host.awaitSave(editor, 120);
        Host.screenshot(editor, "3-editor");
        System.out.println("editor open on " + Const.v_path);
    }
}
