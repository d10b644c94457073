/*
 * On a tab click, reads the tab's flag before closing the editor popup, then asks the home
 * fragment to select the tab with that flag.
 */
package com.eltevio.dgc.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点编辑弹窗里的标签：关掉弹窗，翻到那个标签
 */
class TabGridItemClickListener implements AdapterView.OnItemClickListener {
	final TabDragGridAdapter adapter;

	TabGridItemClickListener(TabDragGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String flag = adapter.getItem(position).getFlag();
		adapter.home.hidePopupWindow();
		adapter.home.selectTab(flag);
	}
}
