package com.weldatro.you.video.ui.editor.text;

import android.support.annotation.ColorInt;

/**
 * Receives the pattern or the color picked in the text editor.
 */
public interface TextColorListener {
    void onPatternChosen(String patternPath);
    void onColorChosen(@ColorInt int color);
}
