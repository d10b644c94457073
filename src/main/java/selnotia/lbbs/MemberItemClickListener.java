/*
 * Opens LbbsUserHomeActivity for the tapped fan, copying uid, name and tx_id from the matching
 * VisitorItem in memberList.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.pindao.VisitorItem;

/**
 * 点粉丝头像：打开他的个人主页。
 */
class MemberItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainMemsActivity activity;

	MemberItemClickListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter position indexes memberList directly; a null list or a position outside 0 to
		// size-1 returns without starting anything.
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
