/*
 * Opens ChannelActivity from the held activity when the section list's footer button is clicked.
 */
package com.eltevio.dgc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.ChannelActivity;

/**
 * 专题列表底部按钮：打开频道社区去找、建频道
 */
class SectionFooterClickListener implements View.OnClickListener {
	final Activity activity;

	SectionFooterClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, ChannelActivity.class));
	}
}
