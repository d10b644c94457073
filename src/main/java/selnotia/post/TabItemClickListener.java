/*
 * Opens LbbsMainCardListActivity for a channel tapped inside one category tab, passing the
 * channel's id and title as kind_id and kind plus a label of 0.
 */
package selnotia.post;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.pindao.PindaoInfo2;

/**
 * 分类里点一个频道：打开它的帖子列表。
 */
class TabItemClickListener implements AdapterView.OnItemClickListener {
	final DFMHPindaoJiaActivity.PindaoTabAdapter adapter;
	final DFMHPindaoJiaActivity.TabInfo tab;

	TabItemClickListener(DFMHPindaoJiaActivity.PindaoTabAdapter adapter, DFMHPindaoJiaActivity.TabInfo tab) {
		this.adapter = adapter;
		this.tab = tab;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into tab.items, so the clicked list's rows must
		// match that list one for one, with no header rows before them.
		PindaoInfo2 info = tab.items.get(position).info;
		// The activity starts from the adapter's context, not from the clicked view's.
		Intent intent = new Intent(adapter.context, LbbsMainCardListActivity.class);
		intent.putExtra("kind_id", info.id);
		intent.putExtra("kind", info.title);
		intent.putExtra("label", 0);
		adapter.context.startActivity(intent);
	}
}
