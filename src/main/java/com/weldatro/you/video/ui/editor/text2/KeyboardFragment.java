/*
 * Inflates the keyboard panel of the text editor and adds no behaviour beyond TextEditorFragment;
 * each lifecycle override only calls through to the superclass. It has no newInstance, and this
 * class never sets the inherited listener.
 */
package com.weldatro.you.video.ui.editor.text2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;

public class KeyboardFragment extends TextEditorFragment {

    private static final String TAG = KeyboardFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_keyboard_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
