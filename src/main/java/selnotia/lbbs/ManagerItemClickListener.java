/*
 * Opens LbbsUserHomeActivity for the tapped manager, passing uid, name and tx_id from the
 * VisitorItem at that position.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.pindao.VisitorItem;

/**
 * 点管理员头像：打开他的个人主页。
 */
class ManagerItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainMemsActivity activity;

	ManagerItemClickListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter position is used directly as an index into managerList, so a null list or a
		// position outside 0 to size-1 returns without opening anything.
		if (activity.managerList == null || pos < 0 || pos >= activity.managerList.size())
			return;
		VisitorItem item = activity.managerList.get(pos);
		Intent intent = new Intent(activity, LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.name);
		intent.putExtra("tx_id", item.txId);
		activity.startActivity(intent);
	}
}
