/*
 * isLoaded is always false, and show throws, unlike the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's full-screen ad, which is not served here: no ad is ever loaded.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("no ad is loaded");
    }
}
