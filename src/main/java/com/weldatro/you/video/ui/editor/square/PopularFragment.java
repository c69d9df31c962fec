/*
 * Shows ReverseConfig.POPULAR_ICONS in a horizontal list whose item taps go to the
 * OnPopularItemListener given to newInstance, and reports a press of its exit button to a
 * PopularListener. Both listeners live only in fields set by newInstance.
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
import com.weldatro.you.video.adapter.square.PopularAdapter;

public class PopularFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private PopularAdapter.OnPopularItemListener itemListener;
    private PopularListener closeListener;

    public static PopularFragment newInstance(PopularAdapter.OnPopularItemListener listener,PopularListener closeListener) {
        PopularFragment fragment = new PopularFragment();
        fragment.itemListener = listener;
        fragment.closeListener = closeListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popular, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Icons are loaded and recyclerView is bound before setupAdapter hands the list to a new
        // adapter.
        ReverseConfig.loadPopularIcons();
        initViews();
        setupAdapter();
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_popular);
        getView().findViewById(R.id.btn_exit_popular).setOnClickListener(this);
    }

    private void setupAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The item listener goes straight to the adapter, so this fragment never sees item taps.
        PopularAdapter adapter = new PopularAdapter(getActivity(),ReverseConfig.POPULAR_ICONS).setItemListener(itemListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The id is not checked: the exit button is the only view this fragment registers for
        // clicks.
        if(closeListener != null) closeListener.onClose();
    }

    public interface PopularListener{
        void onClose();
    }
}
