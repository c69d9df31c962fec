/*
 * Builds the text style panel: sliders for text size and padding, a horizontal row of colours from
 * the color_picker array, and a horizontal row of patterns from the pattern1 asset group.
 * onViewCreated runs the seek-bar setup first because it also looks up the pattern list that
 * initPatterns fills later. The fragment listens to both sliders and both adapters, and forwards
 * each choice to styleListener. The sliders start from the TEXT_SIZE and PADDING_TEXT floats in
 * the arguments Bundle, so the caller must set arguments before the view is created, since
 * newInstance does not set them.
 */
package com.weldatro.you.video.ui.editor.text2;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bsoft.com.lib_scrapbook.AssetCatalog;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ui.adapter.ColorAdapter;
import com.weldatro.you.video.ui.adapter.PatternAdapter;
import com.weldatro.you.video.ui.editor.text.TextColorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Text style panel; size, padding, color and pattern picks are reported through styleListener, not the
 * inherited listener.
 */
public class StyleFragment extends TextEditorFragment implements SeekBar.OnSeekBarChangeListener, TextColorListener {

    private AppCompatSeekBar sizeSeekBar, paddingSeekBar;
    /**
     * Null-checked in every callback, so a panel without one ignores each pick.
     */
    private TextSettingListener styleListener;
    private RecyclerView patternRecycler;
    private RecyclerView colorRecycler = null;
    private ColorAdapter colorAdapter = null;

    public static StyleFragment newInstance(TextSettingListener listener) {
        StyleFragment fragment = new StyleFragment();
        fragment.styleListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSeekBars();
        initColorPicker();
        initPatterns();
    }


    private void initSeekBars() {
        patternRecycler = (RecyclerView) getView().findViewById(R.id.recycle_view_pattenr);
        sizeSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.sb_size_text);
        paddingSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.sb_padding_text);
        sizeSeekBar.setMax(50);
        // the size bar starts at a text size of 14
        sizeSeekBar.setProgress((int) getArguments().getFloat("TEXT_SIZE", 22) - 14);
        paddingSeekBar.setMax(50);
        // Padding maps one-to-one onto progress (0 to 50), with fractions dropped by the cast.
        paddingSeekBar.setProgress((int) getArguments().getFloat("PADDING_TEXT", 0));
        sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        paddingSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The listeners are attached after setProgress, so the starting values are not reported
        // back to styleListener.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initColorPicker() {
        // Each int in the color_picker resource array becomes one swatch; picks come back through
        // this fragment's TextColorListener methods.
        int[] colorPickerColors = getActivity().getResources().getIntArray(R.array.color_picker);
        colorAdapter = new ColorAdapter(getActivity(), colorPickerColors).setListener(this);
        colorRecycler = (RecyclerView) getView().findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);
    }

    private void initPatterns() {
            List<String> patternList = new ArrayList<>();
            ArrayList<String> fullPatternList = new ArrayList<>();
            patternList.clear();
            fullPatternList.clear();
            // Replaces the empty list created above with the catalog's own list for pattern1. Its
            // entries are then copied into fullPatternList, so the adapter gets a separate
            // ArrayList.
            patternList = AssetCatalog.assetGroups.get("pattern1");
            for (int i = 0; i < patternList.size(); i++) {
                fullPatternList.add(patternList.get(i));
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            patternRecycler.setLayoutManager(linearLayoutManager);
            // Takes this fragment as its listener, which is why onPatternChosen is defined here.
            PatternAdapter patternAdapter = new PatternAdapter(getActivity(), fullPatternList).setListener(this);
            patternRecycler.setAdapter(patternAdapter);
    }

    @Override
    public void onPatternChosen(String patternPath) {
        if (styleListener != null) {
            styleListener.onShaderSelected(patternPath);
        }
    }

    @Override
    public void onColorChosen(@ColorInt int color) {
        if (styleListener != null) {
            styleListener.onColorSelected(color);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both sliders share this handler, so the view id decides which value is reported;
        // fromUser is not checked.
        switch (seekBar.getId()) {
            case R.id.sb_padding_text:
                if (styleListener != null)
                    styleListener.onPaddingChanged(progress);
                break;
            case R.id.sb_size_text:
                if (styleListener != null)
                    styleListener.onSizeChanged(progress + 14);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Implemented by the host. Sizes arrive already offset by 14, while padding arrives as raw
     * progress.
     */
    public interface TextSettingListener {
        void onShaderSelected(String name);

        void onColorSelected(@ColorInt int color);

        void onSizeChanged(int size);

        void onPaddingChanged(int padding);
    }
}
