/*
 * Receives an avatar bitmap loaded for one feed item, puts it into that item's drawable and
 * redraws the feed list through the activity's adapter.
 */
package selnotia.koudaits;

import android.graphics.Bitmap;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.sns.FeedItem;

class AvatarLoadCallback implements ImageCallback {
	final FeedsLoadCallback owner;
	final FeedItem item;

	AvatarLoadCallback(FeedsLoadCallback owner, FeedItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onImageLoaded(Bitmap imageBm) {
		// A null bitmap leaves the item's current drawable in place and triggers no redraw.
		if (imageBm != null) {
			item.avatarDrawable = new ImageDrawable(imageBm);
			if (owner.activity.feedAdapter != null) {
				owner.activity.feedAdapter.notifyDataSetChanged();
			}
		}
	}
}
