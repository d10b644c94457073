/*
 * The cancel button resets the player of the popup's play layout.
 */
package selnotia.widget;

import android.view.View;

/**
 * 试听窗口的“取消”：停止播放。
 */
class PreviewCancelClickListener implements View.OnClickListener {
	final AudioPreviewPopup popup;

	PreviewCancelClickListener(AudioPreviewPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.playLayout.resetPlayer();
	}
}
