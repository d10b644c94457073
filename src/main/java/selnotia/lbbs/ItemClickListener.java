/*
 * Opens the user home screen for the tapped member, passing uid, name and tx_id as extras.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.pindao.VisitorItem;

/**
 * 成员标签页：点一位成员打开他的个人主页。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainActivity activity;

	ItemClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Header rows come first in the list, so their count is subtracted; taps on headers or
		// out-of-range rows return without action.
		pos -= activity.listView.getHeaderViewsCount();
		if (activity.memberList == null || pos < 0 || pos >= activity.memberList.size())
			return;
		VisitorItem item = activity.memberList.get(pos);
		Intent intent = new Intent(activity, LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.name);
		intent.putExtra("tx_id", item.txId);
		activity.startActivity(intent);
	}
}
