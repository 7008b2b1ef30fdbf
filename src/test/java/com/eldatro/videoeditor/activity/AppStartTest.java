/*
 * Checks that the splash screen starts the chooser within five seconds of app time, and that the
 * chooser's layout contains its choose button.
 */
package com.eldatro.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.eldatro.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensTheChooser() throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // next advances the app's clock, which lets the splash screen's two-second delayed post
        // run.
        Intent next = Host.next(5);
        assertEquals(VideoView.class.getName(), next.getComponent().getClassName());
        assertNotNull(Host.start(next).findViewById(R.id.bt_choose));
    }
}
