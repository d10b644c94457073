/*
 * Opens the image viewer on a tapped album photo, passing every path in the adapter's list
 * together with the tapped index.
 */
package com.almefen.ui;

import android.content.Intent;
import android.view.View;

import selnotia.fromzjtxpost.PhotoInfo;

import java.util.List;

/**
 * 点相册里的照片：全屏看这一天的照片。
 */
class PhotoImageClickListener implements View.OnClickListener {
	final PhotoGridAdapter2 adapter;
	final AddPhotosActivity activity;
	final int position;

	PhotoImageClickListener(PhotoGridAdapter2 adapter, AddPhotosActivity activity, int position) {
		this.adapter = adapter;
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		List<PhotoInfo> photos = adapter.getPhotos();
		String[] paths = new String[photos.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = photos.get(i).path;
		}
		Intent intent = new Intent(activity, ImagePageActivity.class);
		// path and position both point at the tapped photo; className "addphotos" keeps the
		// viewer's back and done handlers from refreshing the post screen.
		intent.putExtra("path", photos.get(position).path);
		intent.putExtra("imagesList", paths);
		intent.putExtra("position", position);
		intent.putExtra("className", "addphotos");
		activity.startActivity(intent);
	}
}
