/*
 * Scans the album off the UI thread, stores the result and a fresh empty shown list on the
 * activity, then signals PhotoHandler.
 */
package com.almefen.ui;

import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.fromzjtxpost.photo.PhotoListLoader;

import java.util.ArrayList;

/**
 * 后台读出相册照片，读完交给界面线程显示第一页。
 */
class PhotoLoadThread extends Thread {
	final AddPhotosActivity activity;

	PhotoLoadThread(AddPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.photos = new PhotoListLoader().load();
		activity.shownPhotos = new ArrayList<PhotoInfo>();
		// Both lists are assigned before the message is sent, so PhotoHandler and ScrollListener
		// find them set.
		activity.handler.sendEmptyMessage(0);
	}
}
