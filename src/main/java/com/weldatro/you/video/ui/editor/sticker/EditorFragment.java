/*
 * Shows the sticker editor's bottom bar: a horizontal list of editor items, plus a bar that the
 * host can hide. The item listener given to newInstance goes straight to the EditorAdapter, so
 * item taps reach the host without passing through this fragment. hideBar uses a view that
 * initViews assigns, so it works only after the view is created.
 */
package com.weldatro.you.video.ui.editor.sticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldatro.you.video.R;
import com.weldatro.you.video.adapter.sticker.EditorAdapter;

public class EditorFragment extends Fragment {

    /**
     * This fragment never calls it; it is only forwarded to the adapter.
     */
    private EditorAdapter.OnEditorItemListener listener;
    private RecyclerView editorRecycler;
    private RelativeLayout stickerBar;

    public static EditorFragment newInstance(EditorAdapter.OnEditorItemListener listener) {
        EditorFragment fragment = new EditorFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupRecycler();
    }


    /**
     * Relies on initViews having found editorRecycler first, which is why onViewCreated calls them
     * in that order.
     */
    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        editorRecycler.setLayoutManager(linearLayoutManager);
        EditorAdapter editerAdapter = new EditorAdapter(getActivity())
                .setListener(listener);
        editorRecycler.setAdapter(editerAdapter);
    }

    public void hideBar() {
        // Unlike INVISIBLE, GONE also gives up the bar's space in the layout.
        stickerBar.setVisibility(View.GONE);
    }

    private void initViews() {
        editorRecycler = (RecyclerView) getView().findViewById(R.id.editer_rview);
        stickerBar = (RelativeLayout) getView().findViewById(R.id.bottombar_edit_sticker);
    }
}
