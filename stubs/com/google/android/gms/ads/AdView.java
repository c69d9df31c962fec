// Stand-in for Google Mobile Ads' AdView (an ad service, not served here): an empty frame that can sit in
// layouts and never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Google's AdView throws here unless ad size and unit ID were set first; this never checks.
     */
    public void loadAd(AdRequest request) {
        // No ad service: nothing is loaded.
    }
}
