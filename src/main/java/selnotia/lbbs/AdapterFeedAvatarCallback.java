/*
 * Image callback bound to one feed and the adapter showing it. Each loaded bitmap replaces that
 * feed's avatar drawable.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.sns.FeedItem;

/**
 * 动态作者头像加载完：存进动态并重画它所在的列表。
 */
class AdapterFeedAvatarCallback implements ImageCallback {
	final FeedItem feed;
	final BaseAdapter adapter;

	AdapterFeedAvatarCallback(FeedItem feed, BaseAdapter adapter) {
		this.feed = feed;
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Bitmap img) {
		// A null bitmap keeps the old avatar and skips the redraw.
		if (img != null) {
			feed.avatarDrawable = new ImageDrawable(img);
			adapter.notifyDataSetChanged();
		}
	}
}
