/*
 * Lists the sticker editing tools as text buttons, one per entry of R.array.sticker_tools. A tap
 * goes through onToolClick, which turns the row index into one method of OnEditorItemListener. The
 * link between text and action is only the index, so the resource array and the switch must keep
 * the same order. Setting a listener is optional; until one is set, taps are dropped.
 */
package com.weldatro.you.video.adapter.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatro.you.video.R;

/**
 * The sticker tools, one button each, named by R.array.sticker_tools in the order of
 * OnEditorItemListener's methods.
 */
public class EditorAdapter extends RecyclerView.Adapter<EditorAdapter.ToolViewHolder> {

    private final Context context;
    /**
     * Read once in the constructor; its length is the row count.
     */
    private final String[] tools;
    private OnEditorItemListener listener;

    public EditorAdapter(Context context) {
        this.context = context;
        tools = context.getResources().getStringArray(R.array.sticker_tools);
    }

    public EditorAdapter setListener(OnEditorItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(context).inflate(R.layout.editor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, final int position) {
        holder.tool.setText(tools[position]);
        // Uses the position captured at bind time; the tool list never changes after construction,
        // so it stays current.
        holder.tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check sits here because onToolClick calls the listener without
                // checking.
                if (listener != null) {
                    onToolClick(position);
                }
            }
        });
    }

    private void onToolClick(int position) {
        // Rows 0 to 7 map one to one; row 8 and any row beyond it fall to the default and scale
        // down. For example, a ten-entry array gives two scale-down buttons.
        switch (position) {
            case 0:
                listener.onOpacityClick();
                break;
            case 1:
                listener.onRotateRight();
                break;
            case 2:
                listener.onRotateLeft();
                break;
            case 3:
                listener.onMoveLeft();
                break;
            case 4:
                listener.onMoveRight();
                break;
            case 5:
                listener.onMoveUp();
                break;
            case 6:
                listener.onMoveDown();
                break;
            case 7:
                listener.onScaleUp();
                break;
            default:
                listener.onScaleDown();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return tools.length;
    }

    /**
     * An inner (non-static) class, so each holder keeps a reference to its adapter.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder {
        private final TextView tool;

        public ToolViewHolder(View v) {
            super(v);
            tool = (TextView) v.findViewById(R.id.editor_tool);
        }
    }

    /**
     * Method order follows row order, row 0 (opacity) to row 8 (scale down).
     */
    public interface OnEditorItemListener {
        void onOpacityClick();

        void onRotateRight();

        void onRotateLeft();

        void onMoveLeft();

        void onMoveRight();

        void onMoveUp();

        void onMoveDown();

        void onScaleUp();

        void onScaleDown();
    }
}
