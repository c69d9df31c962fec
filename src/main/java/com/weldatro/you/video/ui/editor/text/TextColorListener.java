package com.weldatro.you.video.ui.editor.text;

import android.support.annotation.ColorInt;

/**
 * Receives the font name or the color picked in the text editor.
 */
public interface TextColorListener {
    void onTextChosen(String fontName);
    void onColorChosen(@ColorInt int color);
}
