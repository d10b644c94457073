/*
 * When MediaPlayer finishes the clip, stops the layout with a success status and the reason "play
 * complete".
 */
package com.almefen.ui;

import android.media.MediaPlayer;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioPlayLayout layout;

	PlayCompletionListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		layout.stopWithReason(true, "play complete");
	}
}
