/*
 * Grid adapter for the home page's tab editor. Each cell is a centred TextView with the tab's
 * name. Drag steps reorder the shared tabs list right away, and onDragEnd hands the final order to
 * the home fragment to save. The constructor also sets the grid's item-click listener, so creating
 * the adapter wires up clicks.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import java.util.List;

import selnotia.koudaits.R;

/**
 * 首页标签编辑弹窗里的标签格子：拖动排序，松手后把新顺序交给首页保存；点一个标签翻到那页。
 */
public class TabDragGridAdapter extends BaseAdapter implements DragGridView.DragAdapter {
	final Context context;
	final List<ScrollTabsEntity> tabs;
	final HomeFragment home;

	public TabDragGridAdapter(Context context, List<ScrollTabsEntity> tabs, HomeFragment home, DragGridView gridView) {
		this.context = context;
		this.tabs = tabs;
		this.home = home;
		gridView.setOnItemClickListener(new TabGridItemClickListener(this));
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public ScrollTabsEntity getItem(int position) {
		return tabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled TextViews are reused, and gravity, padding and background are set again on
		// every call.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(8, 16, 8, 16);
		text.setBackgroundResource(R.drawable.card_chose);
		text.setText(tabs.get(position).getTab_name());
		return text;
	}

	@Override
	public void reorder(int from, int to) {
		// Removing first means "to" counts in the shortened list. Example: moving from 0 to 2 in
		// A,B,C,D gives B,C,D after the remove, then B,C,A,D.
		tabs.add(to, tabs.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public void onDragEnd() {
		// Saves the same list object that the drag steps reordered.
		home.saveTabOrder(tabs);
	}
}
