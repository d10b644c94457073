/*
 * Shows a caller-supplied list of ItemEntity as rows of an optional icon and a text. The list is
 * kept by reference, not copied, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.ItemEntity;

import selnotia.koudaits.R;

import java.util.List;

public class PopupItemAdapter extends BaseAdapter {

	private Context context;
	private List<ItemEntity> items;
	
	/**
	 * The list must not be null, because getCount and getView read it directly.
	 */
	public PopupItemAdapter(Context context, List<ItemEntity> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupViewHolder holder;
		// Each inflated row caches its two views in the tag, so recycled rows skip the lookups.
		if(convertView == null){
			holder = new PopupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_item_layout, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv);
			holder.text = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (PopupViewHolder) convertView.getTag();
		}
		
		ItemEntity entity = items.get(position);
		// A drawable id of 0 hides the icon. Otherwise the entry's drawable is shown.
		if(entity.getDrawableId() == 0) {
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setImageResource(entity.getDrawableId());
			holder.icon.setVisibility(View.VISIBLE);
		}
		// Appending "" turns a null name into the text "null" instead of throwing.
		holder.text.setText(entity.getItemName()+"");
		return convertView;
	}

	class PopupViewHolder{
		ImageView icon;
		TextView text;
	}
}
