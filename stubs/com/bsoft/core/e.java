// Stand-in for the maker's ad library (com.bsoft.core, not served): the "ads removed / purchased" flags.
// Nothing is ever purchased here, so both answer false.
package com.bsoft.core;

import android.content.Context;

public class e {
    public static boolean a() {
        return false;
    }

    public static boolean a(Context context) {
        return false;
    }
}
