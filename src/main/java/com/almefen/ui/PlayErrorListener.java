/*
 * Stops the layout with a failure status whose reason carries the error's what code.
 */
package com.almefen.ui;

import android.media.MediaPlayer;

class PlayErrorListener implements MediaPlayer.OnErrorListener {
	final AudioPlayLayout layout;

	PlayErrorListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		layout.stopWithReason(false, "MediaPlayer error " + what);
		// Returning true marks the error handled, so MediaPlayer does not also call the completion
		// listener.
		return true;
	}
}
