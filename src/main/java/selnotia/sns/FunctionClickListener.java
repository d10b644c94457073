/*
 * Click handler that does nothing unless checkLoggedIn passes, and then opens the target activity
 * class.
 */
package selnotia.sns;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

/**
 * 功能入口：登录后打开对应页面；打开好友请求时去掉它的新消息标记。
 */
class FunctionClickListener implements View.OnClickListener {
	final DGCFriendActivity activity;
	final Class<?> target;
	final int resId;

	FunctionClickListener(DGCFriendActivity activity, Class<?> target, int resId) {
		this.activity = activity;
		this.target = target;
		this.resId = resId;
	}

	@Override
	public void onClick(View v) {
		if (!activity.checkLoggedIn())
			return;
		// Only the area whose id is friend_req_area has its news marker cleared, and this happens
		// before the new page starts; other entries open without touching any marker.
		if (resId == R.id.friend_req_area)
			activity.setNewsVisible(resId, false);
		activity.startActivity(new Intent(activity, target));
	}
}
