package com.weldatro.you.video.ui.editor.text;

import android.support.annotation.k;

/**
 * Receives the font name or the color picked in the text editor.
 */
public interface TextColorListener {
    void onTextChosen(String fontName);
    void onColorChosen(@k int color);
}
