/*
 * Holds one month of videos for the library: a MonthHeader plus the VideoItems taken in that
 * month. VideoLoader creates one group per month, sets its header and appends items through
 * getItems. VideoAdapter reads the header and getItemArray and flattens them into its rows list.
 * The Row.position field, which both row kinds share, records the adapter index of each row's
 * section header.
 */
package com.weldatro.you.video.library;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class VideoGroup {
    private MonthHeader header;
    /**
     * Live list that VideoLoader appends to directly through getItems.
     */
    private List<VideoItem> items = new ArrayList<>();

    public List<VideoItem> getItems() {
        return items;
    }

    /**
     * Returns a new array in list order; toArray fills the presized array and returns it.
     */
    public VideoItem[] getItemArray() {
        VideoItem[] videos = new VideoItem[items.size()];
        return items.toArray(videos);
    }

    public static abstract class Row {
        /**
         * Adapter index of the header of this row's section, and for a header its own index.
         * VideoAdapter sets it.
         */
        public int position;
    }

    public MonthHeader getHeader() {
        return header;
    }

    public void setHeader(MonthHeader header) {
        this.header = header;
    }

    public static class MonthHeader extends Row {
        private String title;

        public MonthHeader(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class VideoItem extends Row {
        /**
         * Length in milliseconds, read from the media store or extracted again after a cut.
         */
        private int duration;
        /**
         * Milliseconds since the epoch. VideoLoader groups items by the month and year of this
         * value.
         */
        private long dateTaken;
        private String title;
        /**
         * VideoLoader passes null here; the adapter loads thumbnails from the media store instead
         * of using this field.
         */
        private Bitmap thumbnail;
        private String path;
        /**
         * Serves as the selection flag in VideoAdapter: starred items are the ones that get cut,
         * shared, renamed or deleted.
         */
        private boolean favorite = false;
        /**
         * Media store row id, used for thumbnail lookups and library updates.
         */
        private int id;
        public String category;
        /**
         * Read by VideoLoader from the TAGS column as a float. CutCallback passes it on when it
         * saves a cut copy.
         */
        public float rating;

        public VideoItem(int duration, long dateTaken, String title, Bitmap thumbnail, String path, int id) {
            this.duration = duration;
            this.dateTaken = dateTaken;
            this.title = title;
            this.thumbnail = thumbnail;
            this.path = path;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public long getDateTaken() {
            return dateTaken;
        }

        public void setDateTaken(long dateTaken) {
            this.dateTaken = dateTaken;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
