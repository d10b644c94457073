/*
 * Stores a loaded author avatar on its feed item and redraws the feed list through the owning
 * callback's activity adapter.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import selnotia.image.ImageCallback;
import selnotia.sns.FeedItem;

/**
 * 频道动态作者头像加载完：存进动态并重画列表。
 */
class FeedAvatarCallback implements ImageCallback {
	final LbbsMainFeedCallback callback;
	final FeedItem feed;

	FeedAvatarCallback(LbbsMainFeedCallback callback, FeedItem feed) {
		this.callback = callback;
		this.feed = feed;
	}

	@Override
	public void onImageLoaded(Bitmap img) {
		// A null bitmap keeps any earlier avatar and skips the redraw.
		if (img == null)
			return;
		feed.avatarDrawable = new BitmapDrawable(img);
		// If the adapter does not exist yet, only the drawable is stored, and it shows when the
		// adapter is built.
		if (callback.activity.feedAdapter != null)
			callback.activity.feedAdapter.notifyDataSetChanged();
	}
}
