/*
 * Displays the file whose path arrives under ReverseConfig.PREF_SAVE_IMG_PATH, and offers three
 * taps on it: the picture opens it in a viewer, one button shares it, and the other hands it to
 * the system's "set as" chooser.
 */
package com.weldatro.you.video.activities.picture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.activities.BaseActivity;
import com.weldatro.you.video.util.ShareUtils;

import java.io.File;

/**
 * Shows a picture that ImageSaver has just saved, and shares it or sets it as wallpaper / contact photo.
 */
public class SavePicActivity extends BaseActivity implements View.OnClickListener {
    private File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pic);
        // The extra must be present; new File(null) throws NullPointerException.
        savedFile = new File(getIntent().getStringExtra(ReverseConfig.PREF_SAVE_IMG_PATH));
        ImageLoader.getInstance().displayImage("file://" + savedFile.getAbsolutePath(), (ImageView) findViewById(R.id.save_pic_image));
        findViewById(R.id.save_pic_image).setOnClickListener(this);
        findViewById(R.id.btn_save_share).setOnClickListener(this);
        findViewById(R.id.btn_save_setas).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built once per click; the share and set-as buttons use it, while a tap on the picture
        // opens the file directly.
        Uri uri = ShareUtils.getFileUri(savedFile, this);
        switch (v.getId()) {
            case R.id.save_pic_image:
                ShareUtils.openImageFile(this, savedFile);
                break;
            case R.id.btn_save_share:
                ShareUtils.shareIntent(this, ShareUtils.createShareImageIntent(uri), true);
                break;
            case R.id.btn_save_setas:
                // ACTION_ATTACH_DATA with an image type is the system's "use as" request; the read
                // grant lets the receiving app open the shared Uri.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ShareUtils.shareIntent(this, intent, false);
                break;
        }
    }
}
