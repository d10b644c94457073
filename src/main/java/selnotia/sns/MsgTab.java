/*
 * Returns null for a hidden request and creates nothing then. A visible request lazily builds one
 * UserMsgListview, which FriendViewRefreshRunnable checks before refreshing section 1.
 */
package selnotia.sns;

import android.view.View;

import selnotia.widget.TabVerticalLayout;

/**
 * “最近联系”分区：第一次显示时建会话列表，存在 activity.msgListView 里复用。
 */
class MsgTab implements TabVerticalLayout.BodyViewProvider {
	final DGCFriendActivity activity;

	MsgTab(DGCFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(boolean visible) {
		if (!visible)
			return null;
		if (activity.msgListView == null)
			activity.msgListView = new UserMsgListview(activity);
		return activity.msgListView;
	}
}
