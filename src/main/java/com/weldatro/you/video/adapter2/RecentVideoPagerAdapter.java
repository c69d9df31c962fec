/*
 * Pages through recent videos: page i shows cursor row i with thumbnails[i], and one extra last
 * page holds a plus button that opens StudioActivity. The thumbnail array and cursor must be
 * aligned and the cursor must hold at least thumbnails.length rows. Every page shares the one
 * cursor, so each bind and each click first moves it to that page's position before reading
 * columns. Tapping a video page opens it in an external viewer through a content Uri with read
 * permission.
 */
package com.weldatro.you.video.adapter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.StudioActivity;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.ShareUtils;

import java.io.File;
import java.util.Date;

public class RecentVideoPagerAdapter extends PagerAdapter {

    private Context context;
    private Bitmap[] thumbnails;
    /**
     * Shared by all pages and never closed here; its current row is whatever the last bind or
     * click moved it to.
     */
    private Cursor cursor;

    public RecentVideoPagerAdapter(Context context,Bitmap[] thumbnails,Cursor cursor) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.cursor = cursor;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself, as returned from instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // the last pos is plus button
        return thumbnails.length + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent and attached to the container at the end of this method.
        View view = LayoutInflater.from(context).inflate(R.layout.recent_reversed_item, null, false);
        TextView dateCreated = (TextView) view.findViewById(R.id.date_created);
        TextView speed = (TextView) view.findViewById(R.id.speed_tv);
        TextView duration = (TextView) view.findViewById(R.id.duration);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.image);
        if (position == thumbnails.length) {
            thumbnail.setImageResource(R.drawable.ic_round_plus_24dp);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,StudioActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            cursor.moveToPosition(position);
            // format all info
            dateCreated.setText(DateFormat.getDateFormat(context).format(new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)))));
            // The speed shown comes from the TAGS column, so a value of "2" reads "2x".
            speed.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TAGS)) + "x");
            duration.setText(DurationFormatter.formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))));

            thumbnail.setImageBitmap(thumbnails[position]);
            // Alpha 180 out of 255 dims the thumbnail.
            thumbnail.setImageAlpha(180);
            thumbnail.postInvalidate();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moved again because other pages may have moved the shared cursor since this
                    // page was bound.
                    cursor.moveToPosition(position);
                    String pathNew = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    Log.d("RecentAdapter","onClick pos = " + position);
                    // setDataAndType on the next line replaces this file Uri with the one from
                    // ShareUtils.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pathNew)));
                    intent.setDataAndType(ShareUtils.getFileUri(new File(pathNew), context), "video/mp4");
                    // The player app reads the content Uri through this grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // When no installed app handles the intent, the tap does nothing instead of
                    // throwing ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }

        container.addView(view, 0);
        return view;
    }
}
