/*
 * Press to record and release to send: down builds the popup and loading view and starts
 * recording, and up or cancel sends through PopupSendListener.
 */
package com.almefen.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按住录音，松开发送。
 */
class SendTouchListener implements View.OnTouchListener {
	final AudioRecordLayout layout;
	final PopupSendListener sender;

	SendTouchListener(AudioRecordLayout layout) {
		this.layout = layout;
		this.sender = new PopupSendListener(layout);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			layout.initPopup();
			layout.initLoading();
			layout.startRecording();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 录音真正开始了弹窗才在显示
			if (layout.popWindow != null && layout.popWindow.isShowing())
				sender.onClick(v);
		}
		// Returns true for every event, so the view keeps receiving the move, up and cancel events
		// that follow a down.
		return true;
	}
}
