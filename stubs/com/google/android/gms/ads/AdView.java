/*
 * Unlike the SDK's banner, this view hides itself and ignores loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner, which is not served here: an empty view that never loads an
 * ad, so it stays hidden.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
        // no ad is served
    }

    public void resume() {
        // nothing is shown
    }

    public void pause() {
        // nothing is shown
    }
}
