/*
 * Opens UserMsgActivity to message the user shown on this page. The uid, name and tx_id extras
 * come from the page's fields.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserMsgActivity;

/**
 * 给这位用户发消息。
 */
class UserMsgsClickListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	UserMsgsClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserMsgActivity.class);
		intent.putExtra("uid", activity.uid);
		intent.putExtra("name", activity.nickName);
		intent.putExtra("tx_id", activity.txId);
		activity.startActivity(intent);
	}
}
