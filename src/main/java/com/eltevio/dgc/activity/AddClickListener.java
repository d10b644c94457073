/*
 * Toggles the tools panel and closes the other input panels.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * “+”键：打开或收起表情、图片、拍照等工具
 */
class AddClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	AddClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The new state is read from the tools panel before the other panels change, so one click
		// opens it and the next closes it.
		boolean show = activity.widgetLayout.getVisibility() != View.VISIBLE;
		activity.hideLayouts(activity.recorderLayout, activity.emojiLayout, activity.drawLayout, activity.playRecordLayout);
		activity.widgetLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
