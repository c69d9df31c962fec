/*
 * loadAd builds the ad object from the context and the R.string.ads_full text, calls its a(), and
 * returns this for chaining.
 */
package com.weldatro.you.video.util;

import android.content.Context;

import com.weldatro.you.video.R;

/**
 * Preloads the interstitial ad of a screen through the ad library.
 */
public class InterstitialAdLoader {
    /**
     * Replaced on each loadAd call, and null before the first.
     */
    private com.bsoft.core.c interstitialAd;

    public InterstitialAdLoader loadAd(Context context) {
        interstitialAd = com.bsoft.core.c.a(context)
                .b(false)
                .a(context.getString(R.string.ads_full));
        interstitialAd.a();
        return this;
    }
}
