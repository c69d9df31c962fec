/*
 * Lists saved studio items, each shown as a flippable pair of circular images, imgStudio and
 * imgChoose, with a name, a size in KB and version text. bindItem fills the row and calls
 * animateSwap so the face shown matches the item's done flag. The flip button and a long press
 * both notify studioListener, invert that flag and animate again. A plain tap reports the row's
 * position to deleteListener. suppressClick links the long-press and click handlers so the tap
 * that ends a long press is swallowed.
 */
package com.weldatro.you.video.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;
import com.weldatro.you.video.model.ItemData;
import com.weldatro.you.video.util.DebugLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StudioAdapter extends RecyclerView.Adapter {
    /**
     * Only the fact that these differ matters, since createHolder inflates the same layout for
     * both types.
     */
    private static final int TYPE_NORMAL = 32;
    private static final int TYPE_SELECTED = 16;
    private List<ItemData> items;
    private Context context = null;
    private OnStudioItemListener studioListener = null;
    private OnStudioDeleteListener deleteListener = null;
    /**
     * Set by a long press and cleared by the next click, which it swallows; one flag shared by all
     * rows, not one per item.
     */
    private boolean suppressClick;

    public StudioAdapter(Context context, List<ItemData> items) {
        this.context = context;
        this.items = items;
    }

    public StudioAdapter setDeleteListener(OnStudioDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        return this;
    }

    public StudioAdapter setStudioListener(OnStudioItemListener studioListener) {
        this.studioListener = studioListener;
        return this;
    }

    @Override
    public int getItemViewType(int position) {

        ItemData item=items.get(position);
        DebugLog.logWithTag("btn_studio_delete ", "1111111 " + item.selected);
        // Giving selected and normal rows different types keeps them in separate recycling pools,
        // so a holder is reused only by a row of the same kind.
        return item.selected ? TYPE_SELECTED : TYPE_NORMAL;
    }

    public interface OnStudioItemListener {
        void onSelect(ItemData item);

        void onToggle(ItemData item);
    }

    public interface OnStudioDeleteListener {
        void onDelete(int position);
    }

    @Override
    public StudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((StudioViewHolder) holder, position);
    }

    public class StudioViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imgChoose, imgStudio;
        TextView tvName, tvSize, tvDate,headerText;
        RelativeLayout btnFlip;
        LinearLayoutCompat btnItemStudio;

        public StudioViewHolder(View view) {
            super(view);
            imgChoose = (CircleImageView) view.findViewById(R.id.img_choose);
            imgStudio = (CircleImageView) view.findViewById(R.id.img_studio);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSize = (TextView) view.findViewById(R.id.tv_size);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            btnFlip = (RelativeLayout) view.findViewById(R.id.btn_flip);
            btnItemStudio = (LinearLayoutCompat) view.findViewById(R.id.btn_item_studio);
            headerText = (TextView) view.findViewById(R.id.header_tv);
        }
    }


    public StudioViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_studio_item, parent, false);
        return new StudioViewHolder(view);
    }

    public void bindItem(final StudioViewHolder holder, final int position) {
        DebugLog.logWithTag("size", items.size() + "");
        final ItemData item = items.get(position);
        // Selected items show a header holding their version; others hide it, which also clears a
        // header left over on a recycled holder.
        if (item.selected) {
            holder.headerText.setText(item.version);
            holder.headerText.setVisibility(View.VISIBLE);
        } else {
            holder.headerText.setVisibility(View.GONE);
        }

        DebugLog.log("onBindViewHolder " + item.getSize() + "__" + item.version);
        // The item's path is loaded as a local file.
        ImageLoader.getInstance().displayImage("file:///" + item.getPath(), holder.imgStudio);
        holder.tvName.setText(item.getTitle());
        // Integer division rounds down: a 2,047-byte item shows as 1 KB, and anything under 1,024
        // bytes shows as 0 KB.
        holder.tvSize.setText((item.getSize() / 1024) + " KB");
        holder.tvDate.setText(item.version);
        // Both branches run animateSwap, so each bind replays the flip toward the face that
        // matches isDone; only the log text differs.
        if (item.isDone()) {
            animateSwap(item, holder);
            DebugLog.log("cccc = 1, position = " + position);
        } else {

            animateSwap(item, holder);
            DebugLog.log("cccc = 2, position = " + position);
        }
        holder.btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is called before the flag flips, so it sees the item's previous
                // done state.
                if (studioListener != null) {
                    studioListener.onToggle(item);
                }
                // Inverting and then animating turns the row to the other face; e.g. done false
                // becomes true, so imgStudio gets the out set and imgChoose the in set.
                item.setDone(!item.isDone());

                animateSwap(item, holder);
            }
        });
        holder.btnItemStudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("xxxxxxx ", " " + suppressClick);
                // A click that comes right after a long press only clears the flag; any other
                // click passes the bound position to deleteListener.
                if (!suppressClick) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                } else {
                    suppressClick = false;
                }

            }
        });

        holder.btnItemStudio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Because onLongClick returns false, Android still delivers a click when the
                // finger lifts; this flag makes the click handler skip that one click.
                suppressClick = true;
                if (studioListener != null) {
                    studioListener.onSelect(item);
                }
                // Same order as the flip button: onSelect first sees the old state, then done is
                // inverted and the row animates.
                item.setDone(!item.isDone());
                animateSwap(item, holder);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void animateSwap(ItemData item, StudioViewHolder holder) {
        // Both animator sets are loaded fresh on each call, so each call can aim them at different
        // views.
        AnimatorSet mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(context.getApplicationContext(), R.animator.flight_right_out);
        AnimatorSet mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(context.getApplicationContext(), R.animator.flight_left_in);

        // done picks the targets: true runs flight_right_out on imgStudio and flight_left_in on
        // imgChoose, and false runs the same sets with the targets swapped.
        if (item.isDone()) {
            mSetRightOut.setTarget(holder.imgStudio);
            mSetLeftIn.setTarget(holder.imgChoose);
            mSetRightOut.start();
            mSetLeftIn.start();
        } else {
            mSetRightOut.setTarget(holder.imgChoose);
            mSetLeftIn.setTarget(holder.imgStudio);
            mSetRightOut.start();
            mSetLeftIn.start();
        }
    }
}
