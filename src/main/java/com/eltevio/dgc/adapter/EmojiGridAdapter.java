/*
 * Grid adapter for one page of emoji. Each cell shows the drawable whose resource id sits at that
 * position in the array. getItem returns that id boxed as an Integer, so a click handler can tell
 * which emoji was chosen.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import selnotia.koudaits.R;

/**
 * 一页表情的网格：每格一个表情图，getItem 为图的资源 id
 */
public class EmojiGridAdapter extends BaseAdapter {
	private final Context context;
	private final int[] emojiIds;

	public EmojiGridAdapter(Context context, int[] emojiIds) {
		this.context = context;
		this.emojiIds = emojiIds;
	}

	@Override
	public int getCount() {
		// The array must not be null; its length is the cell count, so an empty array gives an
		// empty grid.
		return emojiIds.length;
	}

	@Override
	public Object getItem(int position) {
		return emojiIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emjo_grid_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.emjo_item);
		// The image is set on every call because cells are recycled and may still show another
		// emoji.
		imageView.setImageResource(emojiIds[position]);
		return convertView;
	}
}
