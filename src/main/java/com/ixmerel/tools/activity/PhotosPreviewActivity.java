/*
 * Reads the photo list and save path from the intent, then wires the pager to a PhotoPagerAdapter,
 * a page-change listener and the save button. It then jumps to the chosen position. The adapter
 * and listeners read back through the package-private fields, so photos is filled before
 * setAdapter and indexView before showIndex.
 */
package com.ixmerel.tools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.ixmerel.tools.entity.ImageItem;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看一组网络图片：左右滑动，双指缩放，可保存当前这张。
 * extras: photos_data (List&lt;ImageItem&gt;, 原图地址), chosen_position, save_photos_path。
 */
public class PhotosPreviewActivity extends Activity {

    List<ImageItem> photos;
    String savePath;
    ViewPager pager;
    TextView indexView;
    PhotoPagerAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photos_preview);

        photos = (List<ImageItem>) getIntent().getSerializableExtra("photos_data");
        if (photos == null) {
            // A missing extra becomes an empty list, so the adapter reports zero pages rather than
            // reading a null list.
            photos = new ArrayList<ImageItem>();
        }
        savePath = getIntent().getStringExtra("save_photos_path");

        pager = (ViewPager) findViewById(R.id.pager);
        indexView = (TextView) findViewById(R.id.photo_index);
        adapter = new PhotoPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PhotoPageChangeListener(this));
        findViewById(R.id.photo_save).setOnClickListener(new PhotoSaveClickListener(this));

        int pos = getIntent().getIntExtra("chosen_position", 0);
        pager.setCurrentItem(pos);
        // For position 0 the pager's current item does not change, so no page-selected callback
        // arrives. Calling showIndex directly sets the text for every start position.
        showIndex(pos);
    }

    void showIndex(int position) {
        // Shows a one-based position: page 2 of 5 photos shows "3/5", and with no photos the text
        // is "1/0".
        indexView.setText((position + 1) + "/" + photos.size());
    }
}
