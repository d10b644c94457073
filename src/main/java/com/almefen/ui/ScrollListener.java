/*
 * Loads the next page at the bottom only after the album scan has finished and while some photos
 * are still unshown.
 */
package com.almefen.ui;

/**
 * 滚到底时再显示下一页照片。
 */
class ScrollListener implements MyScrollView.OnScrollListener {
	final AddPhotosActivity activity;

	ScrollListener(AddPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollToBottom() {
		if (activity.shownPhotos != null && activity.shownPhotos.size() < activity.photos.size()) {
			activity.loadMorePhotos();
		}
	}
}
