/*
 * Holds one studio entry. Title, path and size are fixed at construction, while the header flag,
 * the picked flag and the day text are set after construction.
 */
package com.weldatro.you.video.model;

/**
 * A saved picture in the studio: its title, path, size in bytes and the day it was added.
 * version holds the formatted day; selected marks the first item of a day (it gets the header);
 * done marks an item the user picked.
 */
public class ItemData {
    private final String title;
    private final String path;
    private final int size;
    /**
     * False until setDone is called, so new items start unpicked.
     */
    private boolean done;
    /**
     * Null until assigned; both public fields are written directly by callers.
     */
    public String version;
    public boolean selected;

    public ItemData(String title, String path, int size, long dateAdded) {
        this.title = title;
        this.path = path;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /** The size in bytes. */
    public int getSize() {
        return size;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
