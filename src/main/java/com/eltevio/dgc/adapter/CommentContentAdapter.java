/*
 * Shows a list of strings as one TextView per row. When a listener is given, the same listener is
 * attached to every row.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 一条楼中楼回复的内容，一行一项；给了点击处理时每行可点
 */
public class CommentContentAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> lines;
	private final View.OnClickListener lineClickListener;

	public CommentContentAdapter(Context context, List<String> lines, View.OnClickListener lineClickListener) {
		this.context = context;
		this.lines = lines;
		this.lineClickListener = lineClickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView still index it directly.
		return lines != null ? lines.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; anything else is replaced with a
		// new one.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(lines.get(position));
		// With a null listener nothing is set, so no row of this adapter gets a listener.
		if (lineClickListener != null) {
			text.setOnClickListener(lineClickListener);
		}
		return text;
	}
}
