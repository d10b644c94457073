/*
 * Maps the back key onto the cancel path of the recording window.
 */
package selnotia.widget;

import android.view.KeyEvent;
import android.view.View;

/**
 * 录音窗口里按返回键：和“取消”一样，停止录音并询问如何处理。
 */
class RecordBackKeyListener implements View.OnKeyListener {
	final AudioRecordLayout layout;

	RecordBackKeyListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of back is handled and consumed; other keys and the back key-down return
		// false and pass on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			layout.showUnsendDialog(false);
			return true;
		}
		return false;
	}
}
