/*
 * Stores a loaded bitmap as one visitor's avatar drawable, then invalidates the list's views so
 * the row redraws.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.pindao.VisitorItem;

/**
 * 分组访客列表里的头像加载完：存进访客并重画列表。
 */
class GroupAvatarCallback implements ImageCallback {
	final VisitorItem item;
	final AbsListView list;

	GroupAvatarCallback(VisitorItem item, AbsListView list) {
		this.item = item;
		this.list = list;
	}

	@Override
	public void onImageLoaded(Bitmap img) {
		// A null bitmap keeps the old avatar and skips the redraw.
		if (img == null)
			return;
		item.avatar = new ImageDrawable(img);
		list.invalidateViews();
	}
}
