/*
 * Handles the title bar's share click by opening a share popup from the layout's context. It
 * shares the portal when a portal listener is set, otherwise the text from the text listener.
 */
package selnotia.widget;

import android.view.View;

/**
 * 标题栏的分享按钮：有传送门信息时分享传送门，否则分享文字。
 */
class ShareButtonClickListener implements View.OnClickListener {
	final TitleLayout layout;

	ShareButtonClickListener(TitleLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// When both listeners are set, the portal listener wins; when neither is set, the click
		// does nothing.
		if (layout.shareListener != null) {
			CSShareLayout.showSharePopup(layout.context, layout.shareListener, null, null);
		} else if (layout.shareTextListener != null) {
			CSShareLayout.showShareTextPopup(layout.context, layout.shareTextListener, null,
					layout.shareTextListener.getShareText());
		}
	}
}
