/*
 * Shows a list of font names, each previewed in its own typeface, and passes the typeface of a
 * tapped row to a FontListener. Each entry's second string is a path. Entry 0 ignores its path and
 * uses the default typeface. Later entries load from a file, and the last assetCount entries load
 * from the app's assets. A typeface is built once for the preview when a row is bound, and again
 * when the row is tapped.
 */
package com.weldatro.you.video.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatro.you.video.R;
import com.weldatro.you.video.model.StringPair;
import com.weldatro.you.video.util.DebugLog;

import java.util.List;

public class FontAdapter extends
        RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private static final String TAG = FontAdapter.class.getSimpleName();
    private Context context = null;
    private List<StringPair> fonts;
    /**
     * The number of trailing entries read from assets. A value of 0 means every entry after the
     * first is a file path.
     */
    private int assetCount = 0;
    private FontListener listener = null;
    /**
     * Scratch value for the row being bound. It holds the typeface of whichever row was bound
     * last.
     */
    private Typeface currentTypeface;

    public FontAdapter(Context context, List<StringPair> fonts, int assetCount) {
        this.context = context;
        this.fonts = fonts;
        this.assetCount = assetCount;
    }

    public FontAdapter setListener(FontListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.text_font_item, null, false);
        return new FontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        final StringPair pair = fonts.get(position);
        holder.previewView.setText(pair.first);

        // First entry is the default font, the last assetCount entries come from assets, the rest are files
        if (position == 0) {
            currentTypeface = Typeface.DEFAULT;
        } else if (position < fonts.size() - assetCount) {
            // The font file is read again every time this row is bound.
            currentTypeface = Typeface.createFromFile(pair.second);
        } else {

            currentTypeface = Typeface.createFromAsset(context.getAssets(),
                    pair.second);
        }

        DebugLog.logWithTag("path", "=>>" + pair.second);
        holder.previewView.setTypeface(currentTypeface);

        holder.fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {

                    // The typeface is rebuilt at tap time with the same three-way rule. It is not
                    // taken from currentTypeface, which by then may belong to another row.
                    Typeface typeface;

                    if (position == 0) {
                        typeface = Typeface.DEFAULT;
                    } else if (position < fonts.size() - assetCount) {
                        typeface = Typeface.createFromFile(pair.second);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(),
                                pair.second);
                    }

                    DebugLog.logWithTag("tmpTypeFace", "=>>" + typeface);
                    listener.onFontSelected(typeface);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat fontButton;
        TextView previewView;

        public FontViewHolder(View v) {
            super(v);
            fontButton = (LinearLayoutCompat) v.findViewById(R.id.btn_font);
            previewView = (TextView) v.findViewById(R.id.preview_font);
        }
    }

    public interface FontListener {
        void onFontSelected(Typeface typeface);
    }
}
