package com.eldatro.videoeditor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensTheChooser() throws Exception {
        SplashActivity splash = Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Host.screenshot(splash, "t-splash");
        Intent next = Host.next(5);
        assertEquals(VideoView.class.getName(), next.getComponent().getClassName());
        Host.screenshot(Host.start(next), "t-chooser");
    }
}
