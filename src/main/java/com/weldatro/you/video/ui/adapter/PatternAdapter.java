package com.weldatro.you.video.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ui.editor.text.TextColorListener;

import java.util.ArrayList;

public class PatternAdapter extends
        RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {

    /**
     * This empty list is replaced by the constructor argument. The adapter keeps that list itself
     * and does not copy it.
     */
    private ArrayList<String> patterns = new ArrayList<>();
    private TextColorListener listener = null;
    private Context context;

    public PatternAdapter(Context context, ArrayList<String> patterns) {
        this.context = context;
        this.patterns = patterns;
    }

    public PatternAdapter setListener(TextColorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding the row to it here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pattern_item, parent,
                false);
        return new PatternViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + patterns.get(position), holder.image);

        final String pattern = patterns.get(position);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPatternChosen(pattern);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    public class PatternViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public PatternViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.img_pattern_1);
        }
    }
}
