/*
 * Flips the tab's expanded flag and has the adapter redraw, so the tab's channel rows appear or
 * disappear. Each tab header gets its own listener.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 点分类的标题：展开或收起这一类的频道。
 */
class TabAreaClickListener implements View.OnClickListener {
	final DGCPindaoJiaActivity.PindaoTabAdapter adapter;
	final DGCPindaoJiaActivity.PindaoTab tab;

	TabAreaClickListener(DGCPindaoJiaActivity.PindaoTabAdapter adapter, DGCPindaoJiaActivity.PindaoTab tab) {
		this.adapter = adapter;
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.expanded = !tab.expanded;
		adapter.notifyDataSetChanged();
	}
}
