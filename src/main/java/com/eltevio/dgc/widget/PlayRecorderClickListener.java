/*
 * Plays the file at layout.pendingPath. A click during playback only stops it; a click after
 * playback has ended releases the old player and starts over.
 */
package com.eltevio.dgc.widget;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

/**
 * 试听刚录的语音；再点一下停止
 */
class PlayRecorderClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;
	MediaPlayer player;

	PlayRecorderClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (player != null) {
			boolean wasPlaying = player.isPlaying();
			player.release();
			player = null;
			if (wasPlaying) {
				return;
			}
		}
		// Nothing has been recorded yet, so there is nothing to play.
		if (layout.pendingPath == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(layout.pendingPath);
			// prepare runs synchronously; any failure below releases the half-built player and
			// shows a toast.
			player.prepare();
			player.start();
		} catch (Exception e) {
			if (player != null) {
				player.release();
			}
			player = null;
			Toast.makeText(layout.context, "无法播放", Toast.LENGTH_SHORT).show();
		}
	}
}
