/*
 * Lets the user open a video from a gallery chooser or the camera, and shows a swipeable strip of
 * recent videos from one album. Each resume queries the media store off the main thread for up to
 * four videos from that album, cuts a thumbnail strip from each one's middle frame, and hands the
 * thumbnails and the open cursor to a pager adapter. The activity keeps that cursor in
 * recentCursor until a later reload replaces it or the activity is destroyed. A picked or recorded
 * video's Uri is forwarded to VideoFunActivity.
 */
package com.weldatro.you.video.activities.video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lorrono.ffmpeg.wrapper.FFmpegCallbacks;
import com.lorrono.ffmpeg.wrapper.FFmpegWrapper;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.activities.BaseActivity;
import com.weldatro.you.video.adapter2.RecentVideoPagerAdapter;
import com.weldatro.you.video.util.AppKeys;
import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.DimensionUtils;
import com.weldatro.you.video.util.ShareUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    static {
        System.loadLibrary("ffmpeg_lib");
    }

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The cursor that the shown recent pages read; closed when a reload replaces the pages, and at
     * destroy.
     */
    private Cursor recentCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initEnvironment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so the strip is requeried after returning
        // from VideoFunActivity or the camera.
        loadThumbnails();
    }

    /**
     * Queries and decodes on a pool thread, then touches views only in onPostExecute on the main
     * thread; pager and thumbWidth are final so the anonymous task can read them.
     */
    private void loadThumbnails(){
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        assert pager != null;

        // Thumbnail width is four fifths of the screen width; a 1080-pixel-wide screen gives 864.
        final int thumbWidth = (DimensionUtils.getScreenWidth(this) * 4 / 5);
        new AsyncTask<Void, Void,Void>(){
            private Bitmap[] thumbnails;
            private Cursor cursor;

            @Override
            protected Void doInBackground(Void... params) {
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] videoProjection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.CATEGORY,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.TAGS,
                };
                // Newest first; the LIMIT appended to the sort clause caps the result at four
                // rows.
                String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC LIMIT 4";
                String selection =  MediaStore.Video.Media.ALBUM +"= 'Bsoft_reverse'";
                cursor = getContentResolver().query(videoUri, videoProjection, selection, null, sortOrder);
                if (cursor != null && cursor.getCount() != 0) {
                    // Rewinds to before the first row so the loop's first moveToNext lands on row
                    // 0.
                    cursor.moveToPosition(-1);
                    // One slot per row, so slot i matches cursor position i, which the adapter
                    // reads alongside it.
                    thumbnails = new Bitmap[cursor.getCount()];
                    MediaMetadataRetriever mediaMetadataRetriever = null;

                    int i = 0;
                    while (cursor.moveToNext()) {
                        try {
                            mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                            // Duration comes back in milliseconds, while getFrameAtTime takes
                            // microseconds; a 10000 ms video gives 5000 * 1000, the frame at
                            // 5,000,000 µs.
                            long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(duration/2 * 1000);
                            // With a 1920x1080 frame and thumbWidth 864, the crop below starts at
                            // y = 270 and is 864 wide and 270 tall; a frame narrower than
                            // thumbWidth keeps its full width.
                            DebugLog.logWithTag(TAG, "widthFrame = " + thumbWidth);
                            // keep a horizontal strip of the middle frame, a quarter of its height
                            thumbnails[i] = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 4, Math.min(bitmap.getWidth(), thumbWidth), bitmap.getHeight() / 4);
                            // Frees the full frame once the strip has been cut from it.
                            bitmap.recycle();
                        } catch (Exception e) {
                            // Any failure in this row, such as a missing file or missing duration
                            // metadata, leaves its slot null and moves on.
                            e.printStackTrace();
                        } finally {
                            // Sits in finally so each row's retriever is released whether or not
                            // extraction failed.
                            if (mediaMetadataRetriever != null) {
                                try {
                                    mediaMetadataRetriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Advances outside the try, so a failed row still keeps later slots
                        // aligned with their cursor rows.
                        i++;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The open cursor goes to the adapter along with the bitmaps. A null or empty
                // query hides the pager instead, and its cursor is closed.
                if (cursor != null && cursor.getCount() != 0) {
                    DebugLog.logWithTag(TAG, "set visible pager");
                    pager.setVisibility(View.VISIBLE);
                    pager.setAdapter(new RecentVideoPagerAdapter(MainActivity.this, thumbnails, cursor));
                    // The old cursor is closed only after the pager has a new adapter. In the else
                    // branch it stays open and remains the stored cursor.
                    if (recentCursor != null) {
                        recentCursor.close();
                    }
                    recentCursor = cursor;
                    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                    indicator.setViewPager(pager);
                } else {
                    // INVISIBLE rather than GONE, so the pager keeps its space in the layout.
                    pager.setVisibility(View.INVISIBLE);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    /**
     * Makes sure the cache directory exists, then passes its path with a trailing slash to the
     * FFmpeg wrapper. The callback setup and ReverseConfig's profile follow in that order.
     */
    private void initEnvironment() {
        String path = getCacheDir() + "/";
        new File(path).mkdirs();
        FFmpegWrapper.initFfmpeg(path);
        FFmpegCallbacks.initCallbacks();

        ReverseConfig.applyFfmpegProfile(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gallery_btn:
                pickVideoFromGallery();
                break;

            case R.id.capture_btn:
                captureVideo();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or recording returns without reading data.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode){
            // 1 is the request code captureVideo uses, so a recorded video and a picked one both
            // open the editor with the returned Uri.
            case 1:
            case AppKeys.REQUEST_PICK_VIDEO:
                openVideoActivity(data.getData());
                break;
        }
    }

    private void openVideoActivity(Uri uri) {
        Intent intent = new Intent(this, VideoFunActivity.class);
        intent.putExtra(AppKeys.videoUriKey, uri);
        startActivity(intent);
    }

    private void pickVideoFromGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), AppKeys.REQUEST_PICK_VIDEO);
    }

    private void captureVideo() {
        Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no app can handle video capture, the tap does nothing.
        if (captureVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(captureVideoIntent, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_gift:
                ShareUtils.rateApp(this);
                break;
        }
        // After handling the gift item, the call still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor the current adapter reads; it is left open until now because the pager
        // reads from it.
        if (recentCursor != null) {
            recentCursor.close();
        }
    }


}
