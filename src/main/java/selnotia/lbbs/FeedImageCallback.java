/*
 * Stores a loaded avatar on the feed and posts uiRefresh to uiHandler, so the redraw runs on that
 * handler's thread.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.sns.FeedItem;

/**
 * 动态作者头像加载完：存进动态并刷新界面。
 */
class FeedImageCallback implements ImageCallback {
	final LbbsMainCardListActivity activity;
	final FeedItem feed;

	FeedImageCallback(LbbsMainCardListActivity activity, FeedItem feed) {
		this.activity = activity;
		this.feed = feed;
	}

	@Override
	public void onImageLoaded(Bitmap img) {
		// Unlike FeedAvatarCallback, a null bitmap clears the avatar instead of keeping the old
		// one.
		feed.avatarDrawable = img == null ? null : new ImageDrawable(img);
		activity.uiHandler.post(activity.uiRefresh);
	}
}
