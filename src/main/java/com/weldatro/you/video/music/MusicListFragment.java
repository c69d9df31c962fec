/*
 * Lists the device's music files for one tab of the music picker, either all music or only
 * recently used tracks. onViewCreated starts LoadMusicTask, which queries the MediaStore on a
 * worker thread and hands the cursor to showList on the main thread. showList keeps existing files
 * with four extensions. For the recent tab it also reorders them from the recent_music preference
 * and finds the track whose id came in the activity intent. It then fills a RecyclerView and
 * expands that track. The shared MusicAdapter player is released when the tab stops or is
 * refreshed.
 */
package com.weldatro.you.video.music;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.adapter2.MusicAdapter;
import com.weldatro.you.video.adapter2.MusicAdapter.MusicItem;
import com.weldatro.you.video.custom.video.SpaceItemDecoration;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DimensionUtils;
import com.weldatro.you.video.util.FileUtils;
import com.weldatro.you.video.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicListFragment extends BaseAlertFragment {

    /**
     * The pager stores its page index under this key, so TYPE_ALL and TYPE_RECENT must match the
     * page order.
     */
    public static final String KEY_TAB = "tab_key";
    private static final String TAG = MusicListFragment.class.getSimpleName();

    public static final int TYPE_ALL = 0;
    public static final int TYPE_RECENT = 1;
    private int tabType;
    /**
     * Position of the track whose id came in the activity intent, or -1 when none was found; it is
     * set at most once per fragment instance.
     */
    private int selectedPosition = -1;

    private MusicAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments bundle must exist; a missing key falls back to TYPE_ALL.
        tabType = getArguments().getInt(KEY_TAB, TYPE_ALL);

        LoadMusicTask task;
        // Any tab value other than TYPE_ALL is treated as the recent tab.
        if (tabType == TYPE_ALL) {
            task = new LoadMusicTask(getActivity());
        } else {
            task = new LoadMusicTask(getActivity(), true);
        }
        task.setListener(new LoadMusicTask.OnMusicLoadedListener() {
            @Override
            public void onLoaded(Cursor cursor) {
                showList(cursor);
            }
        });
        task.execute();
    }

    /**
     * Read all .mp3, .aac, .m4a, .flac music files
     *
     * @param cursor from MediaStore
     * @return list of MusicItem
     */
    private List<MusicItem> readMusicFiles(Cursor cursor) {
        List<MusicItem> items = new ArrayList<>();
        // Counts only accepted rows, so positions stay dense indexes into the returned list.
        int i = 0;
        // A null cursor (the media store could not be queried) gives no items.
        if (cursor == null) {
            return items;
        }
        // Rewinds to before the first row so the moveToNext loop starts at row 0 even if the
        // cursor was moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            MusicItem item = new MusicItem();
            item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            File file = new File(item.path);
            String extension;
            // Rows whose file is gone are skipped before the extension is read.
            if (file.exists()) {
                extension = FileUtils.getFileExtension(item.path);
            } else continue;

            // The comparison is exact, so which files match depends on the form getFileExtension
            // returns.
            if (extension.equals("mp3") || extension.equals("aac") || extension.equals("m4a") || extension.equals("flac")) {
                item.musicId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                item.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                item.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                item.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                item.position = i;
                items.add(item);
                i++;
            }
        }
        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
        return items;
    }

    /**
     * Reorders items by recency, renumbers their positions to the new order, and records where the
     * intent's preselected track landed.
     */
    private void sortByRecent(List<MusicItem> items) {
        // Ids whose text appears later in the recent string sort first, and ids not found (index
        // -1) sort last. With recent "4 9", item 9 (index 2) comes before item 4 (index 0). Ids
        // are matched as whole space-separated tokens, so "5" is not found inside "51".
        final String recent = " " + PreferenceUtils.getString(getContext(), "recent_music") + " ";
        Collections.sort(items, new Comparator<MusicItem>() {
            @Override
            public int compare(MusicItem lhs, MusicItem rhs) {
                int idLhs = recent.indexOf(" " + lhs.musicId + " ");
                int idRhs = recent.indexOf(" " + rhs.musicId + " ");
                return idRhs - idLhs;
            }
        });
        // The id comes from the picker activity's intent, with -1 when absent; only the first
        // matching item sets selectedPosition.
        int musicId = getActivity().getIntent().getIntExtra(MusicPickerFragment.KEY_MUSIC_ID, -1);
        int i = 0;
        for (MusicItem item : items) {
            // Positions were assigned in query order (display name) and must be reassigned after
            // sorting.
            item.position = i;
            if (selectedPosition == -1) {
                if (item.musicId == musicId) {
                    selectedPosition = item.position;
                }
            }
            i++;
        }
    }

    private void showList(final Cursor cursor) {
        Log.d(TAG, "init RecyclerView");
        // Rows are read before the view check so the cursor is closed even when the list is no
        // longer shown.
        List<MusicItem> items = readMusicFiles(cursor);
        // The picker may have been left while the query ran; its list is gone then.
        if (getView() == null) {
            return;
        }

        // Only the recent tab sorts and looks up the selected track, so on the all tab
        // selectedPosition stays -1 and nothing expands.
        if (tabType == TYPE_RECENT) {
            sortByRecent(items);
        }

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        adapter = new MusicAdapter(items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds 10 dp of spacing between rows.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimensionUtils.dpToPx(getContext(), 10)));
        recyclerView.setAdapter(adapter);

        if (selectedPosition != -1) {
            // Posted so the expansion runs after the RecyclerView has laid out its rows.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.expandAndMute(selectedPosition);
                }
            });
        }
    }

    /**
     * Called by the picker when the user switches to the other tab; the player is released even
     * when the adapter does not exist yet.
     */
    public void refresh() {
        // No adapter yet while this tab's query still runs.
        if (adapter != null) {
            adapter.reset();
        }
        MusicAdapter.releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback when the fragment leaves the screen.
        MusicAdapter.releasePlayer();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Runs queryMusic on a worker thread in doInBackground and passes the cursor to the listener
     * on the main thread in onPostExecute; the context is kept only for the query.
     */
    public static class LoadMusicTask extends AsyncTask<Void, Void, Cursor> {
        private boolean fromRecent;
        private Context context;
        private OnMusicLoadedListener listener;

        public LoadMusicTask(Context context, boolean fromRecent) {
            this.context = context;
            this.fromRecent = fromRecent;
        }

        public LoadMusicTask(Context context) {
            this.context = context;
            this.fromRecent = false;
        }

        public void setListener(OnMusicLoadedListener listener) {
            this.listener = listener;
        }

        /**
         * Builds the SQL list of bind markers for an IN clause; 3 gives "(?,?,?)".
         */
        private String buildPlaceholders(int length) {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for (int i = 0; i < length; i++) {
                builder.append("?");
                if (i == length - 1) {
                    builder.append(")");
                } else {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        /**
         * Keeps only the last expectedLength ids: 12 ids trimmed to 10 keep elements 2 to 11,
         * which are the ones sortByRecent ranks first.
         */
        private String[] trimRecent(String[] str, int expectedLength) {
            if (str.length > expectedLength) {
                return Arrays.copyOfRange(str, str.length - expectedLength, str.length);
            }
            return str;
        }

        /**
         * Query music files from MediaStore on external storage,
         * limited to the recently used ones when fromRecent is set
         *
         * @return cursor from MediaStore
         */
        protected Cursor queryMusic(Void... params) {
            Cursor cursor;
            if (fromRecent) {
                String recentString = PreferenceUtils.getString(context, "recent_music");
                if (recentString == null) {
                    recentString = "";
                }
                // Each id is bound to one placeholder; the counts agree because the placeholders
                // are built from ids.length after trimming.
                String[] ids = recentString.split(" ");
                ids = trimRecent(ids, 10);
                // IS_MUSIC != 0 limits both queries to tracks the MediaStore flags as music.
                String where = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND "
                        + MediaStore.Audio.Media._ID
                        + " in " + buildPlaceholders(ids.length);
                // The projection holds exactly the columns readMusicFiles reads; rows come sorted
                // by display name, and the recent tab re-sorts them later.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                        where,
                        ids,
                        MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            } else {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                        MediaStore.Audio.Media.IS_MUSIC + " !=0",
                        null,
                        MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            }
            return cursor;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return queryMusic(params);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // Runs on the main thread; the cursor can be null when the query fails, which
            // readMusicFiles treats as an empty list.
            notifyListener(cursor);
        }

        protected void notifyListener(Cursor cursor) {
            if (listener != null) {
                listener.onLoaded(cursor);
            }
        }

        public interface OnMusicLoadedListener {
            void onLoaded(Cursor cursor);
        }
    }
}
