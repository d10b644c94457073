/*
 * Click handler that opens UserListActivity only when checkLoggedIn returns true; otherwise it
 * does nothing further itself.
 */
package selnotia.sns;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏“+”：登录后打开添加好友。
 */
class TitleOpListener implements View.OnClickListener {
	final DGCFriendActivity activity;

	TitleOpListener(DGCFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.checkLoggedIn())
			activity.startActivity(new Intent(activity, UserListActivity.class));
	}
}
