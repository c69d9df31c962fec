/*
 * Shows the images in the static ShareUtils.galleryItems list in a swipeable pager, opening at the
 * position passed to newInstance. It offers delete, open, share and exit for the page on screen. A
 * page-change listener keeps imagePath and currentIndex in step with the pager, and each action
 * reads those fields. PhotoPagerAdapter builds one PhotoView per page and fills it through
 * Universal Image Loader. Deleting asks for confirmation, removes the file through ShareUtils,
 * rescans it, sends request code 69 with RESULT_OK to the target fragment and calls the listener.
 */
package com.weldatro.you.video.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;
import com.weldatro.you.video.custom.picture.viewpager.HackyViewPager;
import com.weldatro.you.video.cache.MediaScanner;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.ShareUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PreviewFragment extends BaseAlertFragment implements View.OnClickListener {

    /**
     * Index into galleryItems of the page on screen, read by the delete action.
     */
    private int currentIndex = 0;

    private AdView adView;

    private HackyViewPager viewPager;

    /**
     * Path of the page on screen, read by the open and share actions.
     */
    private String imagePath;

    /**
     * Set only through newInstance, and checked for null before use.
     */
    private PreviewDeleteListener listener;

    /**
     * Starting page, set by newInstance and used once in onViewCreated.
     */
    private int position;

    public PreviewFragment() {

    }

    public interface PreviewDeleteListener {
        void onImageDeleted();
    }

    public static PreviewFragment newInstance(int position, PreviewDeleteListener listener) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.listener = listener;
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setHasOptionsMenu(true);

        initAdView();

        bindViews();

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getActivity());
        // The adapter is attached before setCurrentItem, so the requested page exists to jump to.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        // The page listener is only added after setCurrentItem, so the first selection never
        // reaches it. These two lines seed the fields directly; for position 3 both point at
        // galleryItems entry 3.
        imagePath = ShareUtils.galleryItems.get(position).getPath();
        currentIndex = position;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the path and index in step with the newly selected page.
                imagePath = ShareUtils.galleryItems.get(position).getPath();
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private void bindViews() {
        viewPager = (HackyViewPager) getView().findViewById(R.id.view_pager);
        getView().findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_share).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_exit).setOnClickListener(this);
    }

    //AdView
    private void initAdView() {
        adView = (AdView) getView().findViewById(R.id.preview_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview_delete:
                showAlert(getString(R.string.Confirm), getString(R.string.delete_image),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs when the user confirms. Both calls read galleryItems at the
                                // index current at that moment, not when the dialog opened.
                                ShareUtils.deleteFromLibrary(getActivity().getContentResolver(), ShareUtils.galleryItems.get(currentIndex).getPath());
                                MediaScanner.scanFile(getActivity(), ShareUtils.galleryItems.get(currentIndex).getPath());
                                Intent intent = new Intent();
                                // Reports the deletion to the target fragment with request code
                                // 69, RESULT_OK and an empty intent.
                                getTargetFragment().onActivityResult(69, Activity.RESULT_OK, intent);
                                Toast.makeText(getActivity(), getString(R.string.delete_photo_success),
                                        Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    listener.onImageDeleted();
                                }
                            }
                        }, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.no));
                break;

            case R.id.btn_preview_exit:
                DebugLog.log("btn_preview_exit");
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_preview_gallery:
                // Opens the file of the page currently shown, through ShareUtils.
                ShareUtils.openImageFile(getActivity(), new File(imagePath));
                break;

            case R.id.btn_preview_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Sends the file as an image stream. The Uri comes from ShareUtils.getFileUri and
                // a chooser lets the user pick the receiving app.
                sharingIntent.setType("image/*");
                Uri imageUri = ShareUtils.getFileUri(new File(imagePath), getContext());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share Image!"));
                break;

            default:
                break;
        }
    }

    /**
     * Inner class with one page per entry in the static galleryItems list.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private Context context;

        /**
         * Create a new adapter
         *
         * @param ctx context
         */
        public PhotoPagerAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            // Reads the size of the static list each time it is asked.
            return ShareUtils.galleryItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key object, which matches the identity check in
            // isViewFromObject.
            return loadPhoto(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that loadPhoto added.
            container.removeView((View) object);
        }

        public View loadPhoto(ViewGroup container, final int position) {
            PhotoView view = new PhotoView(container.getContext());
            // Universal Image Loader loads asynchronously, so the empty view is added at once and
            // filled when loading finishes.
            ImageLoader.getInstance().displayImage("file:///" + ShareUtils.galleryItems.get(position).getPath(), view);
            container.addView(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            return view;
        }
    }
}
