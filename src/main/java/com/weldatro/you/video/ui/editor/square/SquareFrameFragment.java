/*
 * Shows a horizontal strip of square frame choices with an exit button inside the editor. A host
 * creates it through newInstance with a frame list and an exit callback. Once the view exists,
 * onViewCreated loads the border icons, looks up the views and binds a SquareFrameAdapter that
 * receives both the icons and the list. Tapping the exit image calls back to the host, which
 * decides what leaving means.
 */
package com.weldatro.you.video.ui.editor.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.square.SquareFrameAdapter;

public class SquareFrameFragment extends Fragment implements View.OnClickListener {

    private SquareFrameAdapter.SquareFrameList squareFrames;
    private OnExitListener exitListener;
    private RecyclerView recyclerView;

    /**
     * Hands the list and callback to the fragment through its fields; this is the only place
     * either is set.
     */
    public static SquareFrameFragment newInstance(SquareFrameAdapter.SquareFrameList squareFrames, OnExitListener exitListener) {

        SquareFrameFragment fragment = new SquareFrameFragment();
        fragment.squareFrames = squareFrames;
        fragment.exitListener = exitListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sframe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before setupRecycler, which passes ReverseConfig.BORDER_ICONS to the adapter.
        ReverseConfig.loadBorderIcons();
        initViews();
        setupRecycler();
    }

    private void initViews() {
        // getView() is non-null only after onCreateView has returned, so this is called from
        // onViewCreated.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_square_frame);
        getView().findViewById(R.id.img_exit_square_frame).setOnClickListener(this);
    }


    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        SquareFrameAdapter squareFrameAdapter = new SquareFrameAdapter(getActivity(), ReverseConfig.BORDER_ICONS)
                .setSquareFrameList(squareFrames);
        recyclerView.setAdapter(squareFrameAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_exit_square_frame:
                // With no listener, the exit button does nothing.
                if (exitListener != null)
                    exitListener.onExit();
                break;
            default:
                break;
        }
    }


    public interface OnExitListener {
        void onExit();
    }

}
