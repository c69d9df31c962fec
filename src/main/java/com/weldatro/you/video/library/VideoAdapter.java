/*
 * Shows the loaded videos as a grid split into month sections, and runs the cut, share, rename and
 * delete actions on selected videos. The constructor flattens the VideoGroups into one rows list
 * in which each MonthHeader comes directly before its month's VideoItems. Each row's position
 * holds the index of its section header, and onBindViewHolder hands that index to GridSLM as the
 * section's first position. The favorite flag on each VideoItem doubles as the selection: the
 * star, a long press, selectAll and deselectAll set it, and the actions read it. After rows are
 * removed, updatePositions must run so the section indices match the list again.
 */
package com.weldatro.you.video.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatro.you.video.R;
import com.weldatro.you.video.custom.video.VideoTimelineView;
import com.weldatro.you.video.util.DimensionUtils;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.ShareUtils;
import com.tonicartos.superslim.GridSLM;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View types returned by getItemViewType. A MonthHeader row is a header, and any other row is
     * a video cell.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Package-visible so CutCallback and ProgressRunnable can reach it through the adapter. It
     * stays null only when the constructor was given null.
     */
    Context context;
    /**
     * Raw list holding MonthHeader and VideoItem objects in display order. A row's adapter
     * position is its index here.
     */
    private List rows = new ArrayList();
    /**
     * Gap in pixels from R.dimen.small. It feeds the cell size and the vertical cell margins.
     */
    private float spacing;
    /**
     * Side of each square video cell in pixels. It stays zero when no context was given.
     */
    private int thumbSize;

    public VideoAdapter(List<VideoGroup> videoGroups, Context context) {
        // With a null context no rows are added and no size is computed, so getItemCount reports
        // zero.
        if (context != null) {
            this.context = context;
            // Index in rows that the next header will take. After each group it moves past that
            // header and all of the group's items.
            int position = 0;
            for (int i = 0; i < videoGroups.size(); i++) {
                VideoGroup.MonthHeader header = videoGroups.get(i).getHeader();
                header.position = position;
                rows.add(header);
                VideoGroup.VideoItem[] videoItems = videoGroups.get(i).getItemArray();
                for (int j = 0; j < videoItems.length; j++) {
                    videoItems[j].position = position;
                    rows.add(videoItems[j]);
                }
                // Example: groups of 3 and 2 videos give a header at 0, items 1 to 3 with position
                // 0, then a header at 4 and items 5 and 6 with position 4.
                position += videoItems.length + 1;
            }
            computeThumbSize();
        }
    }

    /**
     * Fits three square cells and four gaps across the screen width. With a 1080 px screen and 8
     * px spacing, (1080 - 32) / 3 is 349.33, which is truncated to 349.
     */
    private void computeThumbSize() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        spacing = context.getResources().getDimension(R.dimen.small);
        thumbSize = (int) ((width - spacing * 4) / 3);
    }

    /**
     * update positions for months header
     * and videos items
     */
    private void updatePositions() {
        // Rewrites every position from the current indices: a header gets its own index and each
        // item gets the index of the last header before it. Headers are never removed, so a month
        // whose videos were all deleted still keeps its header row.
        int lastHeaderIndex = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoGroup.MonthHeader) {
                ((VideoGroup.MonthHeader) rows.get(i)).position = i;
                lastHeaderIndex = i;
            }
            // video item
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                ((VideoGroup.VideoItem) rows.get(i)).position = lastHeaderIndex;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            // Video cells are sized to the square thumbSize before any binding happens, and
            // requestLayout makes the new size take effect.
            itemView.getLayoutParams().width = thumbSize;
            itemView.getLayoutParams().height = thumbSize;
            itemView.requestLayout();
            holder = new VideoViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvh, int position) {
        final View itemView = rvh.itemView;
        // Headers and videos both get GridSLM layout params with the same column width. The first
        // position set at the end of this method tells GridSLM which section the row belongs to.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        lp.setSlm(GridSLM.ID);
        lp.setNumColumns(-1);
        lp.setColumnWidth(thumbSize);
        if (rvh instanceof HeaderViewHolder) {
            VideoGroup.MonthHeader header = (VideoGroup.MonthHeader) rows.get(position);
            ((HeaderViewHolder) rvh).title.setText(header.getTitle());
        } else {
            // Each cell gets a quarter of the spacing above and below it. With 8 px spacing that
            // is 2 px, since the cast truncates.
            int margin = (int) (spacing * 0.25);
            lp.setMargins(0, margin, 0, margin);
            final VideoGroup.VideoItem item = (VideoGroup.VideoItem) rows.get(position);
            final VideoViewHolder holder = (VideoViewHolder) rvh;
            holder.name.setText(item.getTitle());
            holder.duration.setText(DurationFormatter.format(item.getDuration()));
            // load thumbnail in background; the tag tells a late load that a recycled cell now
            // shows another video
            holder.thumbnail.setTag(item);
            // The thread pool lets several thumbnails load at once, instead of one after another
            // on AsyncTask's default serial executor.
            new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap;

                @Override
                protected Void doInBackground(Void... params) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 keeps the MINI_KIND thumbnail at the size the media store
                    // returns, with no further downsampling.
                    options.inSampleSize = 1;
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.getId(), MediaStore.Video.Thumbnails.MINI_KIND, options);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Compares by reference with the item captured at bind time. When the cell was
                    // rebound in the meantime, the loaded bitmap is dropped and not kept anywhere.
                    if (holder.thumbnail.getTag() == item) {
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // DATE_TAKEN is in milliseconds and is shown in the user's short date format.
            Date date = new Date(item.getDateTaken());
            java.text.DateFormat formatDate = DateFormat.getDateFormat(itemView.getContext());
            holder.dateCreated.setText(formatDate.format(date));
            // The argument is the inverse of favorite, so a favorite item shows the pink star and
            // any other item shows the grey border.
            updateStarIcon(holder.star, !item.isFavorite());
            holder.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This passes the flag as it was before the toggle, so a favorite turns grey
                    // and a non-favorite turns pink, in step with the flip on the next line.
                    updateStarIcon((ImageView) v, item.isFavorite());
                    item.setFavorite(!item.isFavorite());
                }
            });
            holder.itemView.setTag(position); // keep int position, to use onClick
            // Taps go to this adapter's onClick, which looks up the row by the tag. Because the
            // tag is rewritten on every bind, it matches the cell's current row.
            holder.itemView.setOnClickListener(this);
            // A long press only ever selects and never clears the flag. Returning true consumes
            // the press, so no tap is delivered after it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    updateStarIcon(holder.star, false);
                    item.setFavorite(true);
                    return true;
                }
            });
        }
        // For a header this is its own index, and for a video it is its header's index, as set by
        // the constructor and updatePositions.
        lp.setFirstPosition(((VideoGroup.Row) rows.get(position)).position);
        itemView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Only video cells get this listener, so the row at the tagged position is always a
        // VideoItem.
        int pos = (int) v.getTag();
        String path = ((VideoGroup.VideoItem) rows.get(pos)).getPath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the viewer open the URI from ShareUtils. When no installed app
        // handles video/mp4, the tap does nothing.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(ShareUtils.getFileUri(new File(path), context), "video/mp4");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Update the image view background to star or star border
     *
     * @param star     the image view
     * @param selected indicates current state of the ImageView
     */
    private void updateStarIcon(ImageView star, boolean selected) {
        // true shows the grey border and false the pink star. Callers pass the inverse of the
        // favorite flag, or the flag as it was before a toggle.
        if (selected) {
            star.setImageResource(R.drawable.ic_star_border_grey_24dp);
        } else {
            star.setImageResource(R.drawable.ic_star_pink_24dp);
        }
    }

    /**
     * show all videos are in selected mode
     */
    public void selectAll() {
        // make all videos in favorite state
        for (int i = 0; i < rows.size(); i++) {
            // Headers are skipped. notifyDataSetChanged then rebinds every cell so each star
            // matches its new flag.
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                ((VideoGroup.VideoItem) rows.get(i)).setFavorite(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * return all videos to non-selected mode
     */
    public void deselectAll() {
        // make all videos in unfavorite state
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                ((VideoGroup.VideoItem) rows.get(i)).setFavorite(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * delete selected videos
     */
    public void deleteSelected() {
        // An explicit iterator lets rows be removed during the walk without a
        // ConcurrentModificationException.
        Iterator iterator = rows.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof VideoGroup.VideoItem) {
                VideoGroup.VideoItem item = (VideoGroup.VideoItem) o;
                if (item.isFavorite()) {
                    String path = item.getPath();
                    Log.d("Action_delete", "video path for deleting = " + path);
                    File f = new File(path);
                    /* use File to check exist of the file */
                    if (f.exists() && f.isFile()) {
                        if (!f.delete()) {
                            Log.d("Action_delete", "cant delete file");
                            continue;
                        }
                    } else {
                        Log.d("Action_delete", "file does not exist");
                    }
                    // The library entry is removed and the row dropped once the file is gone; a file
                    // that could not be deleted keeps both.
                    DurationFormatter.removeFromLibrary(item.getId(), context.getContentResolver());
                    iterator.remove();
                }
            }
        }
        // Rows after a removed one now sit at lower indices, so without updatePositions their
        // headers' positions would point past the right row.
        notifyDataSetChanged();
        // update positions for all header and item
        updatePositions();
    }

    /**
     * Cut a selected video; the runnable is passed on to the cut button's listener
     */
    public void cutSelected(Runnable runnable) {
        // itemPosition ends as the index of the last selected video seen. Counting stops at 2,
        // because every count other than 1 gets the same warning.
        int itemsCount = 0;
        int itemPosition = 0;
        // check if we have only 1 selected video
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                if (((VideoGroup.VideoItem) rows.get(i)).isFavorite()) {
                    itemsCount += 1;
                    itemPosition = i;
                }
                if (itemsCount >= 2) {
                    break;
                }
            }
        }
        // Example: selections at rows 3 and 7 stop the loop at row 7 with a count of 2, and no
        // selection leaves the count at 0. Both cases show the warning and open no dialog.
        if (itemsCount != 1) {
            // show warning message
            new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        } else {
            // Both the item and its index are handed to CutClickListener. CutCallback later uses
            // the index to refresh this cell after the original is replaced.
            final VideoGroup.VideoItem item = (VideoGroup.VideoItem) rows.get(itemPosition);
            final VideoTimelineView videoTimelineView = new VideoTimelineView(context);
            videoTimelineView.setVideoPath(item.getPath());
            // CutCallback reads this checkbox when the cut succeeds. If it is checked and the
            // rename succeeds, the cut replaces the original; otherwise the cut is saved as a
            // copy.
            final CheckBox deleteOriginalBox = new CheckBox(context);
            LinearLayout.LayoutParams lpCheckBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpCheckBox.topMargin = context.getResources().getDimensionPixelSize(R.dimen.normal);
            lpCheckBox.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.xx_small);
            deleteOriginalBox.setLayoutParams(lpCheckBox);
            deleteOriginalBox.setText(R.string.delete_video_after_done_cutting);
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lpTimeline = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpTimeline.topMargin = context.getResources().getDimensionPixelSize(R.dimen.small);
            // The left margin reuses the R.dimen.small top margin.
            lpTimeline.leftMargin = lpTimeline.topMargin;
            videoTimelineView.setLayoutParams(lpTimeline);

            // Lets the timeline and the checkbox draw outside the container's bounds.
            container.setClipChildren(false);
            container.addView(videoTimelineView);
            container.addView(deleteOriginalBox);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // set the title of the dialog
            builder.setTitle(R.string.cut_video)
                    .setView(container, 0, DimensionUtils.dpToPx(context, 20), 0, 0) // add margin top for dialog message view
                    .setPositiveButton(R.string.cut, null)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true);
            AlertDialog dialog = builder.create();
            // The dialog must be shown before the cut button is fetched, because AlertDialog
            // creates its buttons only once it is shown.
            dialog.show();
            Window window = dialog.getWindow();
            // The screen stays on for as long as this dialog is open.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // a custom click listener on the cut button keeps the dialog open while cutting
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new CutClickListener(this, videoTimelineView, deleteOriginalBox, dialog, item, itemPosition, runnable));
        }
    }

    /**
     * Share a selected video
     */
    public void shareSelected() {
        // Same exactly-one-selected check as in cutSelected.
        int itemsCount = 0;
        int itemPosition = 0;
        // check if we have only 1 selected video
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                if (((VideoGroup.VideoItem) rows.get(i)).isFavorite()) {
                    itemsCount += 1;
                    itemPosition = i;
                }
                if (itemsCount >= 2) {
                    break;
                }
            }
        }
        if (itemsCount != 1) {
            // show warning message
            new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        } else {
            VideoGroup.VideoItem item = (VideoGroup.VideoItem) rows.get(itemPosition);
            // Shares the single selected file as EXTRA_STREAM with a generic video type. The
            // chooser opens every time, even when only one app can receive it.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Title");
            intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.getFileUri(new File(item.getPath()), context));
            context.startActivity(Intent.createChooser(intent, "share:"));
        }
    }

    /**
     * Asks for confirmation only when exactly one video is selected. Confirming calls
     * deleteSelected, which removes every selected video, and with this check that is that single
     * one.
     */
    public void confirmDelete() {
        int itemsCount = 0;
        // check if we have only 1 selected video
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                if (((VideoGroup.VideoItem) rows.get(i)).isFavorite()) {
                    itemsCount += 1;
                }
                if (itemsCount >= 2) {
                    break;
                }
            }
        }
        if (itemsCount != 1) {
            // show warning message
            new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        } else {
            // confirm delete
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.confirm)).setMessage(R.string.confirm_message_delete)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelected();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true).show();
        }
    }

    /**
     * Renames the single selected video's file, in its own folder, to the typed name plus .mp4. On
     * success it updates the item's path and title, its library entry and its cell.
     */
    public void renameSelected() {
        int itemsCount = 0;
        int itemPosition = 0;
        // check if we have only 1 selected video
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof VideoGroup.VideoItem) {
                if (((VideoGroup.VideoItem) rows.get(i)).isFavorite()) {
                    itemsCount += 1;
                    itemPosition = i;
                }
                if (itemsCount >= 2) {
                    break;
                }
            }
        }
        if (itemsCount != 1) {
            // show warning message
            new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.warning_choose_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        } else {
            final int position = itemPosition;
            final VideoGroup.VideoItem item = (VideoGroup.VideoItem) rows.get(position);
            final File original = new File(item.getPath());
            String originalName = item.getTitle();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AppCompatEditText input = new AppCompatEditText(context);
            input.setHint(R.string.input_here);
            input.setText(originalName);
            input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            builder.setTitle(R.string.rename)
                    .setView(input)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Clearing the selection also rebinds every cell, and this
                                    // happens even if the rename that follows fails.
                                    deselectAll(); // deselect all files in library
                                    String newName = input.getText().toString(); // get the new name of the file
                                    System.out.println("Set a new name = " + newName);

                                    // When the original is gone or is not a plain file, the dialog
                                    // closes and nothing changes.
                                    if (original.exists() && original.isFile()) {
                                        // parent directory
                                        File newFile = new File(original.getParent(), newName + ".mp4");
                                        // An existing file is never overwritten; the dialog_08
                                        // error is shown instead.
                                        if (newFile.exists()) {
                                            DurationFormatter.showError(context, R.string.error, R.string.dialog_08);
                                        } else {
                                            // The item, the library entry and the cell change only
                                            // after a successful rename. A failed rename leaves
                                            // all three as they were and shows dialog_09.
                                            if (original.renameTo(newFile)) {
                                                item.setPath(newFile.getPath());
                                                DurationFormatter.updateLibrary(newName, newFile.getPath(), item.getId(), context.getContentResolver());
                                                item.setTitle(newName);
                                                notifyItemChanged(position);
                                            } else {
                                                DurationFormatter.showError(context, R.string.error, R.string.dialog_09);
                                            }
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a MonthHeader is treated as a video.
        return rows.get(position) instanceof VideoGroup.MonthHeader ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Completion hook for a cut. CutCallback implements it: on either result it unregisters its
     * progress listener and re-enables the button with the done label.
     */
    public interface Callback {
        void onResult(boolean success); // indicate if callback result was success
    }

    /**
     * Holds the month title view from header_layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title_header);
        }
    }

    /**
     * Keeps the item_video child views so that binding a cell does no view lookups.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView star;
        ImageView playButton;
        TextView duration;
        TextView name;
        TextView dateCreated;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_img);
            this.star = (ImageView) itemView.findViewById(R.id.star);
            this.duration = (TextView) itemView.findViewById(R.id.duration_tv);
            this.name = (TextView) itemView.findViewById(R.id.video_name);
            this.dateCreated = (TextView) itemView.findViewById(R.id.date_created);
            this.playButton = (ImageView) itemView.findViewById(R.id.play_btn);
        }
    }
}
