/*
 * Fixes both halves of the support Pair to String, so label and path entries share one type.
 */
package com.weldatro.you.video.model;

import android.support.v4.util.Pair;

/**
 * A label and a path: first is what a list shows, second is where it is loaded from.
 */
public class StringPair extends Pair<String, String> {

    public StringPair(String first, String second) {
        super(first, second);
    }
}
