/*
 * Shows square background choices in one horizontal list whose content is swapped as the user goes
 * deeper. It starts on ReverseConfig.PATTERN_ICONS with hasFolder true; taps the adapter reports
 * to onItemClick switch the list either to a CascadeAdapter of colors (position 0) or to one asset
 * group from AssetCatalog (positions 1 to 7). Picked backgrounds go to the
 * OnBackgroundSelectedListener and picked colors to the OnCascadeItemListener, both passed into
 * the adapters, while the exit button reaches the SquareBgListener. All three listeners live only
 * in fields set by newInstance.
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

import bsoft.com.lib_scrapbook.AssetCatalog;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.square.CascadeAdapter;
import com.weldatro.you.video.adapter.square.SquareBgAdapter;
import com.weldatro.you.video.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SquareBgFragment extends Fragment implements View.OnClickListener, SquareBgAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SquareBgAdapter.OnBackgroundSelectedListener backgroundListener;
    private SquareBgListener closeListener;
    private CascadeAdapter.OnCascadeItemListener colorListener;

    public static SquareBgFragment newInstance(SquareBgAdapter.OnBackgroundSelectedListener listener,
                                               SquareBgListener closeListener, CascadeAdapter.OnCascadeItemListener colorListener) {
        SquareBgFragment fragment = new SquareBgFragment();
        fragment.backgroundListener = listener;
        fragment.closeListener = closeListener;
        fragment.colorListener = colorListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sbackgroud, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pattern icons are loaded and recyclerView is bound before the first showBackgrounds
        // call, which needs both.
        ReverseConfig.loadPatternIcons();
        initViews();
        showBackgrounds(ReverseConfig.PATTERN_ICONS, true);
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_square_bg);
        getView().findViewById(R.id.btn_exit_sbg).setOnClickListener(this);
    }

    /**
     * Each call installs a new layout manager and a new SquareBgAdapter, so the list shown is
     * fully replaced. The adapter sends item taps back to onItemClick and picks to
     * backgroundListener. This class passes hasFolder true only for the starting icon list and
     * false for every asset group.
     */
    public void showBackgrounds(ArrayList<String> backgrounds, boolean hasFolder) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        SquareBgAdapter bgAdapter = new SquareBgAdapter(getActivity(), backgrounds, hasFolder).setListeners(this, backgroundListener);
        recyclerView.setAdapter(bgAdapter);
    }

    /**
     * Public; set by any item tap and never cleared in this class.
     */
    public boolean patternSelected = false;

    @Override
    public void onItemClick(int position) {
        DebugLog.log("onItemSBgClick " + position);
        patternSelected = true;
        // listAssets is replaced by the group read from AssetCatalog, and its entries are copied
        // into arrAssets because showBackgrounds takes an ArrayList.
        List<String> listAssets = new ArrayList<>();
        ArrayList<String> arrAssets = new ArrayList<>();
        switch (position) {
            // Position 0 swaps in a CascadeAdapter of colors whose picks go to colorListener; no
            // asset group is read.
            case 0:
                DebugLog.log("onItemSBgClick " );
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(manager);
                CascadeAdapter adapter = new CascadeAdapter(getActivity()).setCascadeListener(colorListener);
                recyclerView.setAdapter(adapter);
                break;
            // Positions 1 to 7 map to the group named pattern plus the position, so position 3
            // reads pattern3. Each key must exist in assetGroups: get returns null for an absent
            // key, and the size call in the loop would then throw.
            case 1:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern1");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            case 2:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern2");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            case 3:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern3");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            case 4:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern4");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            case 5:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern5");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            case 6:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern6");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            case 7:
                listAssets.clear();
                arrAssets.clear();
                listAssets = AssetCatalog.assetGroups.get("pattern7");
                for (int i = 0; i <listAssets.size() ; i++) {
                    arrAssets.add(listAssets.get(i));
                }
                showBackgrounds(arrAssets, false);
                break;
            // Any other position shows an empty list, since nothing is added to arrAssets.
            default:
                showBackgrounds(arrAssets, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit_sbg) {
            if (closeListener != null) closeListener.onClose();
        }
    }

    public interface SquareBgListener {
        void onClose();
    }
}
