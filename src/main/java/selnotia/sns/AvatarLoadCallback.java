/*
 * When a feed author's avatar arrives, wraps it in an ImageDrawable on the feed item and asks
 * feedAdapter to redraw. A null bitmap returns early, and a null adapter skips the redraw but
 * keeps the drawable.
 */
package selnotia.sns;

import android.graphics.Bitmap;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;

/**
 * 动态作者的头像载入后换上并刷新列表；失败时保留原来的。
 */
class AvatarLoadCallback implements ImageCallback {
	final FeedLoadCallback callback;
	final FeedItem feed;

	AvatarLoadCallback(FeedLoadCallback callback, FeedItem feed) {
		this.callback = callback;
		this.feed = feed;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		if (bitmap == null)
			return;
		feed.avatarDrawable = new ImageDrawable(bitmap);
		if (callback.activity.feedAdapter != null)
			callback.activity.feedAdapter.notifyDataSetChanged();
	}
}
