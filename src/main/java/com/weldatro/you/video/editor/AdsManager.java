// Stand-in for the app's full-screen ad helper: an ad service, not rebuilt here. It shows nothing.
package com.weldatro.you.video.editor;

/**
 * Declared final and holding only a static method, so it is called through the class and keeps no
 * state.
 */
public final class AdsManager {

    /** Shows a full-screen ad: there is no ad service, so nothing. */
    public static void showInterstitial() {
    }
}
