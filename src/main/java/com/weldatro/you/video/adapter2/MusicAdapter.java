/*
 * Shows music tracks as an expandable list where each row expands into a trim panel and previews
 * its file through one static MediaPlayer. Expanding a row collapses the previously expanded one,
 * releases the player, prepares the new row's file and starts it unless the one-shot muted flag is
 * set. Moving the range thumbs seeks the player to the left thumb and stores the range on the
 * item. The action button adds the track id to a space-separated recent list, releases the player,
 * sets the activity result and finishes the host activity, so the fragment must belong to a
 * VideoFunActivity.
 */
package com.weldatro.you.video.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.video.VideoFunActivity;
import com.weldatro.you.video.custom.video.MyRangedSeekBar;
import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MusicAdapter extends ExpandableRecyclerAdapter<ParentViewHolder, ChildViewHolder> implements ExpandableRecyclerAdapter.ExpandCollapseListener {

   private static final String tag = MusicAdapter.class.getSimpleName();
   private LayoutInflater inflater;
   /**
    * Shared by every row and every adapter instance; it is null when no file is prepared, which
    * the click and seek handlers check before use.
    */
   private static MediaPlayer player;
   /**
    * The item.position of the last row expanded through the listener, or -1; only an expansion and
    * reset() change it.
    */
   private int expandedPosition = -1;
   /**
    * One-shot flag: set by expandAndMute and cleared by the next expansion, which then prepares
    * the player without starting it.
    */
   private boolean muted = false;
   private Fragment fragment;

   public MusicAdapter(@NonNull List<? extends ParentListItem> groups, Fragment fragment) {
       super(groups);
       // The fragment must already be attached, since getActivity() supplies the inflater's
       // context here and the result activity later.
       inflater = LayoutInflater.from(fragment.getActivity());
       this.fragment = fragment;
       // The adapter listens to its own expand and collapse events, but those callbacks only log;
       // playback is driven by each holder's OnExpandListener.
       setExpandCollapseListener(this);
   }

   @Override
   public ParentViewHolder onCreateParentViewHolder(ViewGroup parent) {
       View view = inflater.inflate(R.layout.music_item, parent, false);
       return new MusicViewHolder(view);
   }

   @Override
   public ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
       parent.setClipChildren(false);
       View view = inflater.inflate(R.layout.expanded_item, parent, false);
       view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
       return new ExpandedViewHolder(view);
   }

   @Override
   public void onBindParentViewHolder(final ParentViewHolder holder, @Deprecated int childPosition, ParentListItem itemGroup) {
       final MusicItem item = (MusicItem) itemGroup;
       // This stored index, not the adapter position, is passed to collapseParent, so it must
       // equal the item's index in the parent list.
       final int position = item.position;
       final MusicViewHolder h = (MusicViewHolder) holder;

       h.title.setText(item.name);
       h.artist.setText(item.artist);
       String duration = DurationFormatter.formatDuration(item.duration);
       final String path = item.path;
       h.duration.setText(duration);
       h.setMainItemClickToExpand();
       // Replaced on every bind, so a recycled holder always acts on the path and position of the
       // item it currently shows.
       h.expandListener = new MusicViewHolder.OnExpandListener() {
           @Override
           public void onExpandChanged(boolean expanded) {
               if (expanded) {
                   Log.d(tag, "expanding at pos = " + position);
                   // Example: row 2 is expanded and row 5 is tapped, so row 2 is collapsed and the
                   // player released, row 5's file is prepared, and expandedPosition becomes 5.
                   if (expandedPosition != position && expandedPosition != -1) {
                       // collapse current expanded
                       Log.d(tag, "collapse other parrent at position=" + expandedPosition);
                       collapseParent(expandedPosition);
                       releasePlayer();
                   }

                   preparePlayer(path);

                   // A file that cannot be prepared leaves no player, so it is not started either.
                   if (muted || player == null) {
                       DebugLog.logWithTag(tag, "should Mute");
                       h.icon.setImageResource(R.drawable.ic_play_blue_24dp);
                       // Clearing the flag here makes only one expansion silent.
                       muted = false;
                   } else {
                       DebugLog.logWithTag(tag, "should not Mute");
                       player.start();
                       h.icon.setImageResource(R.drawable.ic_pause_24dp);
                   }

                   // The play/pause toggle exists only while the row is expanded; the collapse
                   // branch removes it.
                   h.icon.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Prepared again after a release (the screen stopped); a file that
                           // cannot be prepared leaves no player, and the tap does nothing.
                           if (player == null) {
                               preparePlayer(path);
                           }
                           if (player == null) {
                               return;
                           }
                           if (player.isPlaying()) {
                               Log.d(tag, "pause");
                               h.icon.setImageResource(R.drawable.ic_play_blue_24dp);
                               player.pause();
                           } else {
                               Log.d(tag, "play");
                               h.icon.setImageResource(R.drawable.ic_pause_24dp);
                               player.start();
                           }
                       }
                   });
                   expandedPosition = position;
               } else {
                   Log.d(tag, "collapsing at pos = " + position);
                   h.icon.setImageResource(R.drawable.ic_playlist_24dp);
                   h.icon.setOnClickListener(null);
                   releasePlayer();
               }
           }
       };

       // When h.isExpanded() is true the icon follows the shared player's state (play when there is
       // none); otherwise the playlist icon is shown.
       if (h.isExpanded()) {
           if (player != null && player.isPlaying()) {
               h.icon.setImageResource(R.drawable.ic_pause_24dp);
           } else {
               h.icon.setImageResource(R.drawable.ic_play_blue_24dp);
           }
       } else {
           h.icon.setImageResource(R.drawable.ic_playlist_24dp);
       }

   }

   @Override
   public void onBindChildViewHolder(final ChildViewHolder holder, @Deprecated int flatPosition, Object o) {
       final MusicItem item = (MusicItem) o;
       final int position = item.position;
       final ExpandedViewHolder expandedHolder = (ExpandedViewHolder) holder;
       int duration = item.duration;
       final String path = item.path;

       // this state decides the position of the thumbs
       expandedHolder.rangeSeekBar.setRangeValues(0, duration);
       // -1 in either field means no saved selection, so the thumbs go back to both ends;
       // otherwise the range chosen before the row was rebound is restored.
       if (item.selectedMin != -1 && item.selectedMax != -1) {
           expandedHolder.rangeSeekBar.setSelectedMinValue(item.selectedMin);
           expandedHolder.rangeSeekBar.setSelectedMaxValue(item.selectedMax);
       } else {
           expandedHolder.rangeSeekBar.resetSelectedValues();
       }
       expandedHolder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
           @Override
           public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
               updateRange(bar, minValue, maxValue);
           }

           public void updateRange(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
               Log.d(tag, "seeking, min =" + minValue + "max = " + maxValue);
               if (player == null) {
                   preparePlayer(path);
               }

               // seekTo takes milliseconds, so range values and item.duration are milliseconds; a
               // left thumb at 15000 seeks to 15 s. A file that cannot be prepared has no player.
               if (player != null) {
                   player.seekTo(minValue);
               }
               // Saved on the item so that a rebind restores these thumbs.
               item.selectedMin = minValue;
               item.selectedMax = maxValue;
               bar.invalidate();
           }

       });

       // The id the screen was launched with, or -1 when absent; a row with that id offers removal
       // instead of choosing.
       final int savedMusicId = fragment.getActivity().getIntent().getIntExtra("id_music_sql", -1);
       if (savedMusicId == item.musicId) {
           // choose remove action
           expandedHolder.actionButton.setText(R.string.remove);
       } else {
           expandedHolder.actionButton.setText(R.string.choose);
       }

       final String musicId = String.valueOf(item.musicId);
       expandedHolder.actionButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The preference holds ids separated by single spaces: with "3 17", choosing 42
               // stores "3 17 42" and choosing 17 stores nothing new.
               String recentMusicIds = PreferenceUtils.getString(fragment.getContext(), "recent_music");
               if (containsRecentId(recentMusicIds, musicId)) {
                   // should not add music id into cache
                   Log.d(tag, "duplicate id");
               } else {
                   Log.d(tag, "not duplicate id");
                   String newIds = "";

                   if (recentMusicIds == null) {
                       newIds = musicId;
                   } else {
                       newIds = recentMusicIds + " " + musicId;
                   }
                   PreferenceUtils.setString(fragment.getContext(), "recent_music", newIds);
               }
               VideoFunActivity activity = (VideoFunActivity) fragment.getActivity();
               // Thumb values are milliseconds, the same unit the seek handler passes to seekTo.
               int startTime = expandedHolder.rangeSeekBar.getSelectedMinValue();
               int endTime = expandedHolder.rangeSeekBar.getSelectedMaxValue();

               // audio resource release
               releasePlayer();
               // Example: launched with id 7 and tapping row 7 gives RESULT_FIRST_USER with no
               // data; any other row gives RESULT_OK with its path, trim range and id.
               if (item.musicId == savedMusicId) {
                   activity.setResult(Activity.RESULT_FIRST_USER,null);
               } else {
                   Intent intent = new Intent();
                   intent.putExtra("music_path", path);
                   intent.putExtra("start_audio_time", startTime);
                   intent.putExtra("end_audio_time", endTime);
                   intent.putExtra("id_music_sql", item.musicId);
                   activity.setResult(Activity.RESULT_OK, intent);
               }

               activity.finish();
           }
       });
   }

   /**
    * The flag is set before expandParent(position), so an expansion that follows prepares the player without
    * playing.
    */
   public void expandAndMute(int position) {
       DebugLog.logWithTag(tag, "expand and MUTE");
       muted = true;
       expandParent(position);
   }

   /**
    * Collapses every row and clears the expansion state, so no row rebinds as expanded without a
    * player.
    */
   public void reset() {
       collapseAllParents();
       // Cleared so the next expansion does not try to collapse a row that is no longer expanded.
       expandedPosition = -1;
       muted = false;
   }

   /**
    * Returns true only on an exact token match: "1" is not found in "12 3", and a null or empty
    * list matches nothing.
    */
   private boolean containsRecentId(String src, String matcher) {
       if (src == null || src.equals("")) {
           return false;
       }
       boolean isDuplicate = false;
       String[] split = src.split(" ");
       for (int i = 0; i < split.length; i++) {
           String s = split[i];
           if (s.equals(matcher)) {
               isDuplicate = true;
               break;
           }
       }

       return isDuplicate;
   }

   // creates and prepares a new player for the given file
   private void preparePlayer(String path) {
       if (player != null) {
           DebugLog.logError(tag, "media player is still using, memory leak can happen");
       }
       Log.d(tag, "create Player");
       try {
           player = new MediaPlayer();
           player.setDataSource(path);
           player.prepare();
       }catch (Exception ex){
           releasePlayer();
           ex.printStackTrace();
       }
   }

   /**
    * Static, so it can be called without an adapter instance; after the first call further calls
    * do nothing until a player is prepared again.
    */
   public static void releasePlayer(){
       if(player != null) {
           Log.d(tag, "releasePlayer");
           player.release();
           player = null;
       }
   }

   @Override
   public void onListItemExpanded(int childPos) {
       // Only logs; playback reacts through MusicViewHolder.onExpansionToggled instead.
       Log.d(tag,"BBBBB " + childPos);
   }

   @Override
   public void onListItemCollapsed(int childPos) {
       Log.d(tag,"CCCCC " + childPos);
   }

   /**
    * Each item is its own single child, so the expanded row binds the same MusicItem as its parent
    * row.
    */
   public static class MusicItem implements ParentListItem {

       public String name;
       public String artist;
       public String path;
       public int duration;
       public int position;
       public int musicId;
       /**
        * -1 means the user has not moved the range thumbs.
        */
       public int selectedMin = -1;
       public int selectedMax = -1;

       /**
        * One single-slot list shared by every item: each getChildItemList() call puts the calling item in slot 0,
        * so a returned list holds only the item from the latest call.
        */
       static List<Object> reusableList = new ArrayList<>();

       static {
           // Seeds slot 0 so that set(0, ...) in getChildItemList does not throw.
           reusableList.add(null);
       }

       @Override
       public List<Object> getChildItemList() {
           reusableList.set(0, this);
           return reusableList;
       }

       @Override
       public boolean isInitiallyExpanded() {
           // Every row starts collapsed, so no player is created until a row is expanded.
           return false;
       }
   }

   public static class MusicViewHolder extends ParentViewHolder {

       public TextView title;
       public TextView artist;
       public TextView duration;
       public ImageView icon;
       /**
        * Set on each bind by the adapter; null until the first bind.
        */
       public OnExpandListener expandListener;

       public MusicViewHolder(View itemView) {
           super(itemView);
           title = (TextView) itemView.findViewById(R.id.name);
           artist = (TextView) itemView.findViewById(R.id.artist);
           duration = (TextView) itemView.findViewById(R.id.duration);
           icon = (ImageView) itemView.findViewById(R.id.icon);
       }

       @Override
       public void onExpansionToggled(boolean wasExpanded) {
           if (expandListener != null) {
               // The library passes the previous state, so it is negated: wasExpanded false
               // becomes onExpandChanged(true).
               expandListener.onExpandChanged(!wasExpanded);
           }
       }

       public interface OnExpandListener {
           void onExpandChanged(boolean nowExpanded);
       }
   }

   public static class ExpandedViewHolder extends ChildViewHolder {

       public MyRangedSeekBar rangeSeekBar;
       public AppCompatButton actionButton;

       public ExpandedViewHolder(View view) {

           super(view);
           rangeSeekBar = (MyRangedSeekBar) view.findViewById(R.id.range_seek_bar);
           actionButton = (AppCompatButton) view.findViewById(R.id.button);
       }
   }
}
