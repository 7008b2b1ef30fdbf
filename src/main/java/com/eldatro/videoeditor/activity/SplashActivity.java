/*
 * Shows the splash layout, creates the shared interstitial object, and two seconds later opens the
 * chooser and finishes itself. Finishing keeps the splash out of the back stack.
 */
package com.eldatro.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.eldatro.videoeditor.R;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: shows the app's name, then opens the chooser.
 */
public class SplashActivity extends AppCompatActivity {
    /** Shown by the editor once it has loaded. */
    public static InterstitialAd mInterstitialAd;
    /** Cleared once the interstitial has been shown. */
    public static boolean isOnlyOne = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Created here so that other screens can reach it through the static field. Each launch
        // replaces the one before.
        mInterstitialAd = new InterstitialAd(this);
        // The handler posts to the main looper, so the delay runs on the app's clock.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, VideoView.class));
                finish();
            }
        }, 2000);
    }
}
