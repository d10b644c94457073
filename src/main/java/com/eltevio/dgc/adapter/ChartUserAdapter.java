/*
 * List adapter for chat partners that reuses the nearby-user row layout. Each row shows the name,
 * the last message with an unread prefix, the time and the avatar. The time value is multiplied by
 * 1000 before formatting, so it is read as seconds. getUsers returns the held list itself, so a
 * caller can append a page to it and then call notifyDataSetChanged.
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
import com.eltevio.dgc.entity.ChartUser;
import com.ixmerel.tools.bitmap.ImageLoader;

import java.util.List;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

/**
 * 聊过天的人：头像、名字、最后一条消息（有未读时带未读数）和时间
 */
public class ChartUserAdapter extends BaseAdapter {
	final Context context;
	final List<ChartUser> users;
	final ImageLoader imageLoader;

	public ChartUserAdapter(Context context, List<ChartUser> users) {
		this.context = context;
		this.users = users;
		imageLoader = new ImageLoader(context);
	}

	public List<ChartUser> getUsers() {
		return users;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView still index it directly.
		return users != null ? users.size() : 0;
	}

	@Override
	public ChartUser getItem(int position) {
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
		ChartUser user = users.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText("" + user.getUser_name());
		// The "" prefix turns a null message into the text "null" instead of throwing.
		String msg = "" + user.getMsg();
		if (user.getNew_num() > 0) {
			// Example: new_num 3 with msg "hi" shows "[3条未读] hi"; new_num 0 shows just "hi".
			msg = "[" + user.getNew_num() + "条未读] " + msg;
		}
		((TextView) convertView.findViewById(R.id.tips)).setText(msg);
		((TextView) convertView.findViewById(R.id.info)).setText(TimeUtil.formatTime(user.getTime() * 1000L));
		ImageView head = (ImageView) convertView.findViewById(R.id.touxiang);
		// A null or "0" tx_id means there is no avatar. Setting the default image in that case
		// also replaces the avatar left over in a recycled row.
		if (user.getTx_id() != null && !user.getTx_id().equals("0")) {
			imageLoader.display(head, ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, user.getTx_id()));
		} else {
			head.setImageResource(R.drawable.default_head);
		}
		return convertView;
	}
}
