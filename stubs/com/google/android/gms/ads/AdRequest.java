/*
 * The Builder offers no options, so build always returns an empty request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK, which is not served here: a request that no ad answers.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
