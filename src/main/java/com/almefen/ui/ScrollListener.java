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
		if (activity.selectedPhotos != null && activity.selectedPhotos.size() < activity.photos.size()) {
			activity.loadMorePhotos();
		}
	}
}
