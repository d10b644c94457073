/*
 * Reloads the image for one page. It takes the page view the preview keeps for that position and
 * passes the view's img child to loadImageInto; a position with no page view yet is skipped.
 */
package selnotia.widget;

import android.view.View;
import android.widget.ImageView;

import selnotia.koudaits.R;

/**
 * 翻到一页还没有图片时，重新为这一页加载图片。
 */
class PageImageReloadRunnable implements Runnable {
	final HuashuoMainImagePreview.PageChangeListener listener;
	final int position;

	PageImageReloadRunnable(HuashuoMainImagePreview.PageChangeListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void run() {
		HuashuoMainImagePreview preview = listener.preview();
		View page = preview.itemViews[position];
		if (page != null)
			preview.loadImageInto((ImageView) page.findViewById(R.id.img), position, position);
	}
}
