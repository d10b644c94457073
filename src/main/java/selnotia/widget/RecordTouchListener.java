/*
 * Drives hold-to-talk recording from raw touch events.
 */
package selnotia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按住录音按钮开始录音，松开后停止并上传。
 */
class RecordTouchListener implements View.OnTouchListener {
	final AudioRecordLayout layout;
	final RecordSendClickListener sender;

	RecordTouchListener(AudioRecordLayout layout) {
		this.layout = layout;
		// Release reuses the send button's steps, so both paths stop and upload the same way.
		this.sender = new RecordSendClickListener(layout);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// On press, the recording popup and the loading window are built before recording
			// starts.
			layout.createPopWin();
			layout.createLoadingWin();
			layout.startRecording();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only a recording that really started has its popup showing.
			if (layout.audioPopWin != null && layout.audioPopWin.isShowing())
				sender.onClick(v);
		}
		// Every event is consumed so this listener receives the whole gesture, including the up or
		// cancel.
		return true;
	}
}
