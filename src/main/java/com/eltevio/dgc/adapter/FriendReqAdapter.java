/*
 * Shows incoming friend requests, one row per FriendReqInfo from the constructor's list, with the
 * requester's head image, name, a request label chosen by flag, and the formatted request time;
 * recycled rows are refilled on each call and tagged with their request.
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
import com.eltevio.dgc.entity.FriendReqInfo;
import com.ixmerel.tools.bitmap.ImageLoader;
import selnotia.log.TimeUtil;

import selnotia.koudaits.R;

import java.util.List;

public class FriendReqAdapter extends BaseAdapter {

	private Context context;

	private List<FriendReqInfo> reqs;

	private LayoutInflater inflater;

	ImageLoader imageLoader;

	public FriendReqAdapter(Context context, List<FriendReqInfo> reqs) {
		this.context = context;
		this.reqs = reqs;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return reqs != null ? reqs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return reqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendReqInfo req = reqs.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_req_item, null);
		}

		ImageView req_head = (ImageView) convertView.findViewById(R.id.req_head);
		String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, req.getTx_id());
		imageLoader.display(req_head, url);

		TextView req_name = (TextView) convertView.findViewById(R.id.req_name);
		req_name.setText(req.getUser_name());

		TextView req_flag = (TextView) convertView.findViewById(R.id.req_flag);
		// Flag 1 selects the online-friend wording; every other value, including 0, gets the
		// friend wording.
		if (req.getFlag() == 1) {
			req_flag.setText("请求加您为网友");
		} else {
			req_flag.setText("请求加您为朋友");
		}

		TextView req_time = (TextView) convertView.findViewById(R.id.req_titme);
		// The stored time is in seconds; multiplying by 1000L gives milliseconds in long
		// arithmetic, so 1,500,000,000 becomes 1,500,000,000,000 without overflowing int.
		req_time.setText("" + TimeUtil.formatTime(req.getTime() * 1000L));
		convertView.setTag(req);
		return convertView;
	}

}
