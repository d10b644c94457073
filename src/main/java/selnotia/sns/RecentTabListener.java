/*
 * Body view provider for the activity group's recent section. A false argument returns null
 * without building anything; a true one creates a UserMsgListview once and returns that same
 * instance afterwards.
 */
package selnotia.sns;

import android.view.View;

import selnotia.widget.TabVerticalLayout;

/**
 * “最近联系”分区：第一次展开时建会话列表，之后复用。
 */
class RecentTabListener implements TabVerticalLayout.BodyViewProvider {
	final UserFriendsActivityGroup activityGroup;

	RecentTabListener(UserFriendsActivityGroup group) {
		activityGroup = group;
	}

	@Override
	public View getView(boolean loadIfNull) {
		if (!loadIfNull)
			return null;
		if (activityGroup.recentView == null)
			activityGroup.recentView = new UserMsgListview(activityGroup);
		return activityGroup.recentView;
	}
}
