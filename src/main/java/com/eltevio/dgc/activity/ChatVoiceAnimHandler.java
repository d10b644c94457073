/*
 * Redraws the recording timer and the wave images on message 11; every other message is ignored.
 */
package com.eltevio.dgc.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * 录音时每秒一次（消息 11）：更新录音秒数和声波动画
 */
class ChatVoiceAnimHandler extends Handler {
	final FriendMsgActivity activity;

	ChatVoiceAnimHandler(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 11) {
			return;
		}
		// Shows elapsedSeconds followed by a quote mark: 5 shows as 5".
		activity.recordTimeText.setText(activity.elapsedSeconds + "\"");
		ImageView[] waves = { activity.voiceImage1, activity.voiceImage2, activity.voiceImage3, activity.voiceImage4,
				activity.voiceImage5, activity.voiceImage6 };
		for (int i = 0; i < waves.length; i++) {
			// i % 3 splits the six images into two rows of three that grow together. With
			// animFrame 2, images 0, 1, 3, 4 show and 2, 5 hide; 0 hides all, and 3 or more shows
			// all.
			waves[i].setVisibility(i % 3 < activity.animFrame ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
