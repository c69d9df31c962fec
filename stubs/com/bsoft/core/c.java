// Stand-in for the maker's ad library (com.bsoft.core, not served): the interstitial ad. It loads and shows nothing.
package com.bsoft.core;

import android.content.Context;

public class c {
    public static c a(Context context) {
        return new c();
    }

    public c b(boolean flag) {
        return this;
    }

    public c a(String adUnitId) {
        return this;
    }

    /** Loads the ad: no ad service, nothing to load. */
    public void a() {
    }

    /** Shows the ad: there is none. */
    public void b() {
    }
}
