/*
 * Opens LbbsUserHomeActivity for the tapped visitor in the card list's visitor grid, passing that
 * visitor's uid, name and tx_id as extras.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.pindao.VisitorItem;

/**
 * 点访客头像：打开他的个人主页。
 */
class VisitorItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainCardListActivity activity;

	VisitorItemClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returns without doing anything when the list is missing or pos is outside it. For
		// example, with 5 visitors loaded the valid positions are 0 to 4, so pos 5 is ignored.
		if (activity.visitors == null || pos < 0 || pos >= activity.visitors.size())
			return;
		VisitorItem item = activity.visitors.get(pos);
		Intent intent = new Intent(activity, LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.name);
		intent.putExtra("tx_id", item.txId);
		activity.startActivity(intent);
	}
}
