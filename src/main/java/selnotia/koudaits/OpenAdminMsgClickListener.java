/*
 * Opens the user message screen on each click, passing a fixed uid and the name 管理员 as extras,
 * started from the shequn creator activity.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserMsgActivity;

class OpenAdminMsgClickListener implements View.OnClickListener {
	final HuashuoShequnCreatorActivity activity;

	OpenAdminMsgClickListener(HuashuoShequnCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, UserMsgActivity.class);
		i.putExtra("uid", "10002");
		i.putExtra("name", "管理员");
		activity.startActivity(i);
	}
}
