package com.weldatro.you.video.library;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Loads the app's videos from the media store, grouped by month.
 * The task is done in a separate thread and after that the listener onVideosLoaded() is called.
 */
public class VideoLoader extends AsyncTask<Integer, Void, List<VideoGroup>> {

    private LoadListener listener;
    private Context context;
    /**
     * Reused for every row by groupByMonth, so each loader owns one Calendar and runs one query at
     * a time through it.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Runs on the worker thread. The Integer params are passed on to queryVideos, which does not
     * read them.
     */
    @Override
    protected List<VideoGroup> doInBackground(Integer... params) {
        return queryVideos(params);
    }

    /**
     * Runs on the main thread after doInBackground, so the listener is always called on the UI
     * thread.
     */
    @Override
    protected void onPostExecute(List<VideoGroup> videoList) {
        notifyListener(videoList);
    }

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Get duration of a video file
     *
     * @param videoFile a video file
     * @return duration of a video, zero if not available
     */
    public static int extractDuration(File videoFile) {
        // The duration is in milliseconds, as the metadata key reports it. It stays 0 when it
        // cannot be read.
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // This call is outside the try, so an unreadable path throws to the caller instead of
        // returning 0.
        mmr.setDataSource(videoFile.getPath());
        try {
            // A null or non-numeric metadata value throws here and is caught, which leaves
            // duration at 0.
            duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    protected List<VideoGroup> queryVideos(Integer... params) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] PROJ_VIDEO = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.CATEGORY,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.TAGS,
        };
        // select videos from the app's album
        String videoSelection = MediaStore.Video.Media.ALBUM + "= '" + "Bsoft_reverse" + "'";
        // Newest first. groupByMonth keeps this order inside each month group.
        String videoOrderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        Cursor cursor = context.getContentResolver().query(uri, PROJ_VIDEO, videoSelection, null, videoOrderBy);
        List<VideoGroup> list = groupByMonth(cursor);
        // Closed only after groupByMonth has read every row, because the items are copied out of
        // the cursor.
        if (null != cursor) {
            cursor.close();
        }
        return list;
    }

    /**
     * Buckets the rows by month of DATE_TAKEN, year included, so the same month of two years
     * makes two groups. Groups are returned newest month first. Months with no rows are left out.
     * A null cursor (the media store could not be queried) gives no groups.
     */
    private List<VideoGroup> groupByMonth(Cursor videoCursor) {
        if (videoCursor == null) {
            return new ArrayList<>();
        }
        TreeMap<Integer, VideoGroup> videos = new TreeMap<>(Collections.<Integer>reverseOrder());
        // Rewinds before the first row so the moveToNext loop starts at row 0 even if the cursor
        // was moved.
        videoCursor.moveToPosition(-1);
        while (videoCursor.moveToNext()) {
            Long dateTaken = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
            calendar.setTimeInMillis(dateTaken);
            int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            if (videos.get(month) == null) {
                videos.put(month, new VideoGroup());
                // Header text uses the device locale, for example "March 2024" in English.
                String title = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                        + " " + calendar.get(Calendar.YEAR);
                videos.get(month).setHeader(new VideoGroup.MonthHeader(title));
            }
            videos.get(month).getItems().add(readVideo(videoCursor));
        }
        // The map's reverse order puts later months first in the result.
        return new ArrayList<>(videos.values());
    }

    /**
     * Builds one item from the cursor's current row. The row must have been reached with
     * moveToNext first.
     */
    private VideoGroup.VideoItem readVideo(Cursor cursor) {
        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        Long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        String category = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.CATEGORY));
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        // The TAGS column is read as a float and stored as the rating. Unlike the other columns, a
        // missing TAGS column throws here.
        float tag = cursor.getFloat(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TAGS));
        // The title is passed as the third argument, which VideoItem stores as its title. The
        // thumbnail starts as null.
        VideoGroup.VideoItem item = new VideoGroup.VideoItem(duration, dateTaken, title, null, path, id);
        item.category = category;
        item.rating = tag;
        return item;
    }

    protected void notifyListener(List<VideoGroup> videoList) {
        // With no listener set, the loaded groups are dropped.
        if (listener != null) {
            listener.onVideosLoaded(videoList);
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the loaded video groups
     */
    public interface LoadListener {
        void onVideosLoaded(List<VideoGroup> videos);
    }
}
