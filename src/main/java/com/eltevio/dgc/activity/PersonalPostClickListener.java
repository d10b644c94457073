/*
 * Opens the post view screen for the post id captured when the row was built, passed as the
 * post_id extra.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 点个人主页里的一帖：打开该帖
 */
class PersonalPostClickListener implements View.OnClickListener {
	final PersonalPageActivity activity;
	final String postId;

	PersonalPostClickListener(PersonalPageActivity activity, String postId) {
		this.activity = activity;
		this.postId = postId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsPostViewActivity.class);
		intent.putExtra("post_id", postId);
		activity.startActivity(intent);
	}
}
