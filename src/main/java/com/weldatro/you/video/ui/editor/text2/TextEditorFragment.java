/*
 * Serves as the base for the text editor panels, holding a TextListener for subclasses that starts
 * null and giving onBackPressed an empty body.
 */
package com.weldatro.you.video.ui.editor.text2;

import com.weldatro.you.video.base.BaseAlertFragment;

public class TextEditorFragment extends BaseAlertFragment{

    protected TextListener listener = null;

    public interface TextListener {
        void  onFontClick();
        void onColorChanged(int selectedColor);
        void onKeyboardShow();
        void onKeyboardHide();
    }

    @Override
    public void onBackPressed() {

    }
}
