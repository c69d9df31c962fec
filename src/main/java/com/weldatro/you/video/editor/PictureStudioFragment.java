/*
 * Lists the gallery items held in ShareUtils.galleryItems and lets the user mark them for sharing
 * or deletion, open one in a preview, or start a new picture. The adapter reports marks through
 * onSelect and onToggle, which keep selectedCount, the title and the share, delete and select-all
 * buttons in step with the items' done flags. Share and delete read those same flags to decide
 * which files to act on. refreshList reloads the shared list and builds a new adapter; it runs
 * after a confirmed delete, on exit or back with marks, and when the preview reports a removed
 * image. onDelete stacks a PreviewFragment in container_pic_studio, and onBackPressed hands back
 * presses to it while it is there.
 */
package com.weldatro.you.video.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.picture.PictureFunActivity;
import com.weldatro.you.video.adapter.StudioAdapter;
import com.weldatro.you.video.model.ItemData;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureStudioFragment extends BaseAlertFragment implements View.OnClickListener, StudioAdapter.OnStudioItemListener, StudioAdapter.OnStudioDeleteListener,
        PreviewFragment.PreviewDeleteListener {
    private RecyclerView recyclerView = null;
    /**
     * Replaced by each refreshList call and null before the first one, so handlers that notify it
     * rely on onViewCreated having run.
     */
    private StudioAdapter adapter = null;
    private LinearLayoutCompat createButton;
    private LinearLayoutCompat shareButton;
    private LinearLayoutCompat deleteButton;
    private LinearLayoutCompat selectAllButton;
    private TextView titleText;
    /**
     * State of the select-all toggle; any single unmark clears it, so the next select-all press
     * marks everything again instead of clearing.
     */
    private boolean allSelected;

    public static PictureStudioFragment newInstance() {
        return new PictureStudioFragment();
    }
    /**
     * Number of items marked through the adapter callbacks or select-all; set back to zero by
     * refreshList, by a confirmed delete and by a successful request 69 result.
     */
    private int selectedCount = 0;
    /**
     * Last item reported by onSelect or onToggle; only the delete log line reads it.
     */
    private ItemData selectedItem;
    private AdView adView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_studio_pic, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        // The ad is requested before the views are bound, and all view fields are found here,
        // before onViewCreated calls refreshList.
        initAdView(rootView);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_studio);
        createButton = (LinearLayoutCompat) view.findViewById(R.id.btn_create_new);
        shareButton = (LinearLayoutCompat) view.findViewById(R.id.btn_studio_share);
        deleteButton = (LinearLayoutCompat) view.findViewById(R.id.btn_studio_delete);
        selectAllButton = (LinearLayoutCompat) view.findViewById(R.id.btn_studio_select_all);
        titleText = (TextView) view.findViewById(R.id.tv_studio);
        view.findViewById(R.id.btn_studio_exit).setOnClickListener(this);
        createButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }
    private void initAdView(View view) {
        adView = (AdView) view.findViewById(R.id.studio_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so titleText, createButton and recyclerView are already bound
        // when refreshList uses them.
        titleText.setText(getString(R.string.my_studio));
        Log.d("initRecyclerView ", " ");
        refreshList();
    }



    /**
     * Deletes each item whose done flag is set from the device library through the content
     * resolver and drops it from the shared list. Iterator.remove avoids the
     * ConcurrentModificationException that a list remove inside this loop would raise. Every item,
     * kept or not, has its selected field cleared.
     */
    private void deleteSelected() {
        Iterator<ItemData> iterator = ShareUtils.galleryItems.iterator();
        while (iterator.hasNext()) {
            ItemData item = iterator.next();
            item.selected = false;
            if (item.isDone()) {
                ShareUtils.deleteFromLibrary(getActivity().getContentResolver(), item.getPath());
                iterator.remove();
            }
        }
        DebugLog.logWithTag("size", ShareUtils.galleryItems.size() + "");
    }

    /**
     * Gathers a File for the path of each marked item and hands them to ShareUtils.shareFiles;
     * with nothing marked the list passed is empty.
     */
    private void shareSelected() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < ShareUtils.galleryItems.size(); i++) {
            if (ShareUtils.galleryItems.get(i).isDone()) {
                files.add(new File(ShareUtils.galleryItems.get(i).getPath()));
            }
        }
        ShareUtils.shareFiles(files,getActivity());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 69 is handled. On RESULT_OK every mark is cleared, with the count, the
        // select-all flag and the selection buttons, and the plain title restored. The create
        // button is shown for an empty list whatever the result code.
        if (requestCode == 69) {
            if (resultCode == Activity.RESULT_OK) {
                for (int i = 0; i < ShareUtils.galleryItems.size(); i++) {
                    ShareUtils.galleryItems.get(i).setDone(false);
                }
                selectedCount = 0;
                allSelected = false;
                hideSelectionButtons();
                titleText.setText(getString(R.string.my_studio));
                // Redraws the rows so the cleared marks show.
                adapter.notifyDataSetChanged();
            }
            if (ShareUtils.galleryItems.isEmpty()) {
                createButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads galleryItems and builds a fresh adapter over it, zeroing selectedCount and
     * allSelected at the same time. The create button is visible only when nothing was loaded.
     */
    private void refreshList() {
        ShareUtils.loadImages(getActivity().getContentResolver());
        selectedCount = 0;
        allSelected = false;
        if (ShareUtils.galleryItems.isEmpty()) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
        }
        adapter = new StudioAdapter(getActivity(), ShareUtils.galleryItems).setStudioListener(this).setDeleteListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The share, delete and select-all buttons are always shown and hidden together.
     */
    private void showSelectionButtons() {
        shareButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
    }

    private void hideSelectionButtons() {
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * The count moves by the item's done flag as it stands when this callback arrives: a not-done
     * item counts as one more mark, a done one as one fewer. Example: with 2 marked, a call for a
     * done item drops the count to 1 and keeps the buttons; a second such call drops it to 0,
     * hides them and restores the plain title.
     */
    @Override
    public void onSelect(ItemData item) {
        selectedItem = item;
        if (!item.isDone()) {
            selectedCount++;
            showSelectionButtons();
            titleText.setText(getString(R.string.title_items, selectedCount));
        } else {
            selectedCount--;
            allSelected = false;
            if (selectedCount == 0) {
                hideSelectionButtons();
                titleText.setText(getString(R.string.my_studio));
            } else {
                showSelectionButtons();
                titleText.setText(getString(R.string.title_items, selectedCount));
            }
        }
    }
    /**
     * Same bookkeeping as onSelect, for the adapter's toggle callback.
     */
    @Override
    public void onToggle(ItemData item) {
        Log.d("PreViewFragment ", "11111  ");
        selectedItem = item;
        if (!item.isDone()) {
            selectedCount++;
            showSelectionButtons();
            titleText.setText(getString(R.string.title_items, selectedCount));
        } else {
            selectedCount--;
            allSelected = false;
            if (selectedCount == 0) {
                hideSelectionButtons();
                titleText.setText(getString(R.string.my_studio));
            } else {
                showSelectionButtons();
                titleText.setText(getString(R.string.title_items, selectedCount));
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_studio_select_all:
                // Each press flips allSelected and applies it to every item. Turning it on sets
                // the count to the list size, so 5 items give a count and a title of 5; turning it
                // off zeroes the count, restores the title and hides the selection buttons. With
                // an empty list the loop never runs, so only the flag changes.
                allSelected = !allSelected;
                for (int i = 0; i < ShareUtils.galleryItems.size(); i++) {
                    if (allSelected) {
                        ShareUtils.galleryItems.get(i).setDone(true);
                        selectedCount = ShareUtils.galleryItems.size();
                        titleText.setText(getString(R.string.title_items, ShareUtils.galleryItems.size()));
                    } else {
                        selectedCount = 0;
                        ShareUtils.galleryItems.get(i).setDone(false);
                        titleText.setText(getString(R.string.my_studio));
                        hideSelectionButtons();
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_studio_delete:
                // Nothing is deleted until the user confirms. The yes handler zeroes the count,
                // deletes the marked items, then calls refreshList, which reloads the list,
                // rebuilds the adapter and sets the create button for the new size.
                showAlert(getString(R.string.Confirm), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.log("btn_studio_delete " + selectedItem);
                        selectedCount = 0;
                        deleteSelected();
                        titleText.setText(getString(R.string.my_studio));
                        hideSelectionButtons();
                        if (ShareUtils.galleryItems.isEmpty()) createButton.setVisibility(View.VISIBLE);
                        refreshList();
                        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                break;
            case R.id.btn_studio_share:
                shareSelected();
                break;
            case R.id.btn_studio_exit:
                // Exit leaves the screen only when nothing is marked; otherwise it rebuilds the
                // list, hides the selection buttons and restores the title.
                boolean anyMarked = false;
                for (int i = 0; i < ShareUtils.galleryItems.size(); i++) {
                    if (ShareUtils.galleryItems.get(i).isDone())
                        anyMarked = true;
                }
                if (anyMarked) {
                    refreshList();
                    hideSelectionButtons();
                    titleText.setText(getString(R.string.my_studio));
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.btn_create_new:
                // Opens PictureFunActivity on its square fragment.
                Intent intent = new Intent(getActivity(), PictureFunActivity.class);
                intent.putExtra(PictureFunActivity.FRAGMENT_EXTRA,PictureFunActivity.FRAGMENT_SQUARE);
                startActivity(intent);
                break;
        }
    }
    // Back handling: forwards to an open preview, otherwise clears the selection or finishes the activity.
    @Override
    public void onBackPressed() {
        Log.d("backPressed ", " ");
        // onDelete adds the preview to container_pic_studio, so a fragment found there is treated
        // as an open preview. A fragment there that is not a PreviewFragment gets no back press.
        Fragment pagerFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_pic_studio);
        if (pagerFragment == null) {
            // Same marked check and outcome as the exit button.
            boolean anyMarked = false;
            for (int i = 0; i < ShareUtils.galleryItems.size(); i++) {
                if (ShareUtils.galleryItems.get(i).isDone())
                    anyMarked = true;
            }
            if (anyMarked) {
                Log.d("backPressed ", "11111 ");
                refreshList();
                hideSelectionButtons();
                titleText.setText(getString(R.string.my_studio));
            } else {
                Log.d("backPressed ", "222222 ");
                getActivity().finish();
            }
        } else {
          if( pagerFragment != null && pagerFragment instanceof PreviewFragment) {
              ((PreviewFragment) pagerFragment).onBackPressed();
              Log.d("pagerFragment ", " 11111 " + pagerFragment);
          }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onItemClick ", "11111 ");
    }
        /**
         * Opens a PreviewFragment at the given position rather than deleting anything. It is added
         * over the list, not in place of it, and put on the back stack so onImageDeleted can close
         * it with popBackStack.
         */
        @Override
    public void onDelete(int position) {
            Log.d("onItemClick ", " ");
        PreviewFragment previewFragment = PreviewFragment.newInstance(position , PictureStudioFragment.this);
        // The preview reports a delete to its target fragment with request code 69.
        previewFragment.setTargetFragment(PictureStudioFragment.this, 69);
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.container_pic_studio, previewFragment).addToBackStack(PreviewFragment.class.getSimpleName()).commit();
    }

    /**
     * Called by the preview after it removes an image: reloads the list, hides the selection
     * buttons and pops the preview that onDelete pushed.
     */
    @Override
    public void onImageDeleted() {
        refreshList();
        hideSelectionButtons();
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
