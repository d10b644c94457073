/*
 * Plays the last recorded clip, and stops it on the next click.
 */
package com.eltevio.dgc.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

/**
 * 试听刚录的语音；再点一下停止
 */
class ChatPlayRecordClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;
	/**
	 * Non-null while a playback is held; it is not cleared when the clip ends by itself, so after
	 * the end one click releases it and the next plays again.
	 */
	MediaPlayer player;

	ChatPlayRecordClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A second click releases the player rather than pausing it, so replay starts from the
		// beginning.
		if (player != null) {
			player.release();
			player = null;
			return;
		}
		if (activity.recorder == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(activity.recorder.filePath);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// The player may already exist when setDataSource or prepare throws, so it is released
			// before the field is cleared.
			if (player != null) {
				player.release();
			}
			player = null;
			Toast.makeText(activity, "无法播放", Toast.LENGTH_SHORT).show();
		}
	}
}
