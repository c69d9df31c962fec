/*
 * Builds the font list once the view exists: a default entry first, then one entry per file in the
 * assets' fonts folder, shown in a RecyclerView through FontAdapter. The adapter is told how many
 * entries came from assets. Taps go straight to the listener passed to newInstance.
 */
package com.weldatro.you.video.ui.editor.text2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.model.StringPair;
import com.weldatro.you.video.ui.adapter.FontAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Font page of the text panel: the default font, then the fonts in the assets' FONT_FOLDER,
 * each named by its file name; a tap reports the typeface to the listener.
 */
public class FontFragment extends TextEditorFragment {

    public static final String FONT_FOLDER = "fonts";

    private FontAdapter.FontListener fontListener;

    public static FontFragment newInstance(FontAdapter.FontListener fontListener) {
        FontFragment fragment = new FontFragment();
        fragment.fontListener = fontListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_font_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<StringPair> fonts = new ArrayList<>();
        // The default entry carries an empty path, unlike asset entries, whose paths start with
        // FONT_FOLDER.
        fonts.add(new StringPair(getString(R.string.font_default), ""));
        int assetCount = 0;
        try {
            // If listing fails, the entries added so far stay, and the default is always first.
            for (String name : getActivity().getAssets().list(FONT_FOLDER)) {
                // The regex drops the last extension. "Roboto-Bold.ttf" gives the label
                // "Roboto-Bold" and the path "fonts/Roboto-Bold.ttf"; "a.b.otf" gives "a.b"; a
                // name with no dot is kept whole.
                fonts.add(new StringPair(name.replaceFirst("\\.[^.]*$", ""), FONT_FOLDER + "/" + name));
                // Counts asset entries only, so it is one less than the list size.
                assetCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView fontRecycler = (RecyclerView) view.findViewById(R.id.font_list);
        fontRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setListener returns the adapter, which lets the call chain here.
        fontRecycler.setAdapter(new FontAdapter(getActivity(), fonts, assetCount).setListener(fontListener));
    }
}
