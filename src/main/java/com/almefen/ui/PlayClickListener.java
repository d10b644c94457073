/*
 * Forwards play-button clicks to AudioPlayLayout.onPlayClicked.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 播放键：播放或停止。
 */
class PlayClickListener implements View.OnClickListener {
	final AudioPlayLayout layout;

	PlayClickListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.onPlayClicked();
	}
}
