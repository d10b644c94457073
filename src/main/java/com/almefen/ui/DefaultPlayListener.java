/*
 * Fallback play listener: onPlay returns false and onStop only logs the status and reason.
 */
package com.almefen.ui;

import selnotia.log.Logger;

/**
 * 宿主不是 PlayListener 时用：由控件自己播放，停止只记日志。
 */
class DefaultPlayListener implements AudioPlayLayout.PlayListener {
	final AudioPlayLayout layout;

	DefaultPlayListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onPlay(AudioPlayLayout playLayout) {
		return false;
	}

	@Override
	public void onStop(boolean status, String reason, AudioPlayLayout playLayout) {
		Logger.log(AudioPlayLayout.TAG, "stop:" + status + " " + reason);
	}
}
