/*
 * Inserts the picked emoji's "mood" string at the text cursor through insertText; a reply without
 * "mood" passes null.
 */
package com.almefen.ui;

import org.json.JSONObject;

import selnotia.widget.EmojiInputLayout;

/**
 * 选中的表情 [fNNN] 插到正文光标处。
 */
class PostedEmojiListener implements EmojiInputLayout.InputListener {
	final PostedActivity activity;

	PostedEmojiListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public boolean onResult(JSONObject ret) {
		activity.insertText(ret.optString("mood", null));
		return true;
	}
}
