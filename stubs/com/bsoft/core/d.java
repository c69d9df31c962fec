// Stand-in for the maker's ad library (com.bsoft.core, not served): the native ad built into a container.
// It puts nothing in the container.
package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

public class d {
    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(FrameLayout container) {
            return this;
        }

        public a_2 a(String adId) {
            return this;
        }

        public d a() {
            return new d();
        }
    }

    /** Loads the ad into the container: no ad service, so nothing. */
    public void a() {
    }
}
