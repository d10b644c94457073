/*
 * Receives the post-submit reply, then runs itself on postHandler to close the loading dialog and
 * act on the reply. Success opens the new post and finishes this screen; failure shows a toast.
 */
package com.almefen.ui;

import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.net.JsonLoadCallback;

/**
 * 发帖的返回：成功就关掉发帖界面、打开新帖；失败提示原因。
 */
class SendPostCallback implements JsonLoadCallback, Runnable {
	final PostedActivity activity;
	final String uid;
	final String content;
	final String subject;
	final String kindId;
	/**
	 * Passes the reply from onLoaded to run; it is written before the post, so run sees it.
	 */
	JSONObject result;

	SendPostCallback(PostedActivity activity, String uid, String content, String subject, String kindId) {
		this.activity = activity;
		this.uid = uid;
		this.content = content;
		this.subject = subject;
		this.kindId = kindId;
	}

	@Override
	public void onLoaded(JSONObject json) {
		result = json;
		activity.postHandler.post(this);
	}

	@Override
	public void run() {
		activity.loadingDialog.dismiss();
		// Success needs a non-null reply with ret true; a missing ret counts as failure.
		if (result != null && result.optBoolean("ret")) {
			Toast.makeText(activity, "发表成功！", Toast.LENGTH_SHORT).show();
			String userName = activity.kvStore.getValue("user-name");
			Intent intent = new Intent(activity, LbbsPostViewActivity.class);
			intent.putExtra("post_id", result.optString("post_id"));
			intent.putExtra("kind", activity.kindView.getText().toString());
			intent.putExtra("kind_id", kindId);
			intent.putExtra("uid", uid);
			// A missing stored user name is sent as an empty string.
			intent.putExtra("user_name", userName == null ? "" : userName);
			intent.putExtra("subject", subject);
			intent.putExtra("simple", content);
			activity.startActivity(intent);
			activity.finish();
		} else {
			// A null reply shows the failure toast with no reason.
			String reason = result != null ? "原因：" + result.optString("msg") : "";
			Toast.makeText(activity, "发表失败！" + reason, Toast.LENGTH_SHORT).show();
		}
	}
}
