/*
 * Opens the user home screen for the tapped visitor in one group, passing uid, name and tx_id as
 * extras and starting it from the adapter's context.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.pindao.VisitorItem;

/**
 * 点一组访客里的头像：打开他的个人主页。
 */
class GroupItemClickListener implements AdapterView.OnItemClickListener {
	final DtListAdapter adapter;
	final VisitorGroup group;

	GroupItemClickListener(DtListAdapter adapter, VisitorGroup group) {
		this.adapter = adapter;
		this.group = group;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A missing visitor list or a position outside it is ignored, and no header offset is
		// subtracted here.
		if (group.visitors == null || pos < 0 || pos >= group.visitors.size())
			return;
		VisitorItem item = group.visitors.get(pos);
		Intent intent = new Intent(adapter.context, LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.name);
		intent.putExtra("tx_id", item.txId);
		adapter.context.startActivity(intent);
	}
}
