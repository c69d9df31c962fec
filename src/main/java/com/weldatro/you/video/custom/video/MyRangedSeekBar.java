/*
 * Fixes the range seek bar's value type to Integer and adds only the constructor used when
 * inflating from a layout.
 */
package com.weldatro.you.video.custom.video;

import android.content.Context;
import android.util.AttributeSet;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Range bar of a music row: the start and end of the chosen part, in milliseconds.
 */
public class MyRangedSeekBar extends RangeSeekBar<Integer> {

    public MyRangedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
