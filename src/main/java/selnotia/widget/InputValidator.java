package selnotia.widget;

import android.view.View;

/**
 * 试听窗口的“取消”：停止播放。
 */
class InputValidator implements View.OnClickListener {
	final AudioPreviewPopup popup;

	InputValidator(AudioPreviewPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.playLayout.resetPlayer();
	}
}
