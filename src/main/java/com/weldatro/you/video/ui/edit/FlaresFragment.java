/*
 * Shows the video groups that a background loader returns in a RecyclerView and sends the screen's
 * buttons to the list's adapter. Each resume rebuilds the list's layout manager and starts a new
 * load. When the load reports back, a fresh adapter replaces the old one and the select-all toggle
 * resets. Buttons act only once an adapter exists, and the cut action reloads the list after it
 * finishes. A host may pass a listener at creation to be told when the studio button is pressed.
 */
package com.weldatro.you.video.ui.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.library.VideoAdapter;
import com.weldatro.you.video.library.VideoGroup;
import com.weldatro.you.video.library.VideoLoader;
import com.tonicartos.superslim.LayoutManager;

import java.util.List;

public class FlaresFragment extends Fragment implements View.OnClickListener, VideoLoader.LoadListener {
    /**
     * Set only through newInstance and held in a field, not in the arguments bundle, so a fragment
     * the framework recreates with the no-argument constructor has none; onClick checks for null
     * before using it.
     */
    private OnFlareSelectedListener listener;

    public interface OnFlareSelectedListener{
        void onMoveStudio();
    }
    public static final String TAG = FlaresFragment.class.getSimpleName();
    private MenuItem menuItem;
    private boolean selectMode = false;
    RecyclerView recyclerView;

    public static FlaresFragment newInstance(OnFlareSelectedListener listener) {
        FlaresFragment fragment = new FlaresFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.folder_layout, container,
                false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Click wiring needs the inflated view, so it runs here rather than in onCreateView, where
        // getView() still returns null.
        setupClickListeners();
    }

    private void setupClickListeners() {
        getView().findViewById(R.id.btn_video_select).setOnClickListener(this);
        getView().findViewById(R.id.btn_cat).setOnClickListener(this);
        getView().findViewById(R.id.btn_video_share).setOnClickListener(this);
        getView().findViewById(R.id.btn_video_delete).setOnClickListener(this);
        getView().findViewById(R.id.folder_exit).setOnClickListener(this);
        getView().findViewById(R.id.image_move_studio).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both steps run on every resume, so coming back to the screen rebuilds the list and
        // reloads the groups; setupRecyclerView must run first because onVideosLoaded uses the
        // recyclerView field it sets.
        setupRecyclerView();
        loadFolders();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    private void setupRecyclerView() {
        View view = getView();
        if (view != null) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
            recyclerView.setLayoutManager(new LayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void loadFolders() {
        // A new loader is created per call and reports its result to onVideosLoaded through this
        // fragment as listener.
        VideoLoader loaderTask = new VideoLoader(getActivity());
        loaderTask.setListener(this);
        loaderTask.execute();
    }

    @Override
    public void onVideosLoaded(List<VideoGroup> videoGroups) {
        Log.d(TAG, "onLoadFinish");
        // A new adapter is built for each result, so any selection held by the previous adapter
        // goes with it, and selectMode is cleared to match.
        VideoAdapter adapter = new VideoAdapter(videoGroups, getActivity());
        recyclerView.setAdapter(adapter);
        selectMode = false;
    }

    @Override
    public void onClick(View view) {
        VideoAdapter adapter = (VideoAdapter) recyclerView.getAdapter();
        // Until the first load finishes there is no adapter, and every button, including exit and
        // move-to-studio, is ignored.
        if (adapter == null){
            return;
        }
        switch (view.getId()) {
            case R.id.folder_exit:
                getActivity().finish();
                break;
            case R.id.btn_video_select:
                // The flag is kept in the fragment, not the adapter, and a reload that swaps adapters
                // clears it. The first press selects all and the next clears.
                if (!selectMode) {
                    adapter.selectAll();
                    selectMode = true;
                } else {
                    adapter.deselectAll();
                    selectMode = false;
                }
                break;
            case R.id.btn_video_delete:
                adapter.confirmDelete();
                break;
            case R.id.btn_video_share:
                adapter.shareSelected();
                break;
            case R.id.btn_cat:
                // The Runnable is handed to the adapter; when it runs, the groups are reloaded so
                // the list reflects the cut.
                adapter.cutSelected(new Runnable() {
                    @Override
                    public void run() {
                        loadFolders();
                    }
                });
                break;
            case R.id.image_move_studio:
                Log.d("onItemMovePager ", " 111111 ");
                if(listener != null){
                    listener.onMoveStudio();
                }
                break;
        }
    }
}
