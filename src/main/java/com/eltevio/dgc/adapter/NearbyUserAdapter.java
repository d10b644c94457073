/*
 * List adapter for nearby users, filling the shared user-row layout with the name, formatted
 * distance, "UID:" plus the uid, and the avatar. getUsers returns the held list itself, so a
 * caller can add to it and then refresh the adapter.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.NearUser;
import com.ixmerel.tools.bitmap.ImageLoader;

import java.util.List;

import selnotia.koudaits.R;
import selnotia.log.StringUtil;

/**
 * 附近的人：头像、名字和距离
 */
public class NearbyUserAdapter extends BaseAdapter {
	final Context context;
	final List<NearUser> users;
	final ImageLoader imageLoader;

	public NearbyUserAdapter(Context context, List<NearUser> users) {
		this.context = context;
		this.users = users;
		imageLoader = new ImageLoader(context);
	}

	public List<NearUser> getUsers() {
		return users;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView still index it directly.
		return users != null ? users.size() : 0;
	}

	@Override
	public NearUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dgc_nearby_user_item, null);
		}
		// Every text and the image are set on each call, because a recycled row still holds the
		// previous user's data.
		NearUser user = users.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText("" + user.getUser_name());
		((TextView) convertView.findViewById(R.id.tips)).setText(StringUtil.formatDistance(user.getDistance()));
		((TextView) convertView.findViewById(R.id.info)).setText("UID:" + user.getUid());
		ImageView head = (ImageView) convertView.findViewById(R.id.touxiang);
		// A null or "0" tx_id means there is no avatar and gets the default head. Otherwise the
		// loader fetches a cut-image URL built from the id.
		if (user.getTx_id() != null && !user.getTx_id().equals("0")) {
			imageLoader.display(head, ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, user.getTx_id()));
		} else {
			head.setImageResource(R.drawable.default_head);
		}
		return convertView;
	}
}
