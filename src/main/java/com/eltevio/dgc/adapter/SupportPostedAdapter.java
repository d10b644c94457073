/*
 * Lists the users who praised something, each row showing an avatar loaded from img_id, a name and
 * a praise time. Rows are reused, but their views are looked up again on each bind, and the row
 * tag holds the bound SupportPosted.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.SupportPosted;
import selnotia.log.TimeUtil;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.koudaits.R;

import java.util.List;

public class SupportPostedAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private List<SupportPosted> postedList;
	ImageLoader imageLoader;
	public SupportPostedAdapter(Context context,List<SupportPosted> postedList) {
		super();
		this.context = context;
		this.postedList = postedList;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return (postedList != null) ? postedList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return postedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			convertView = inflater.inflate(R.layout.support_posted_item, null);
		}
		
		SupportPosted posted = postedList.get(position);
		
		
		CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.support_user_tx);
		// The avatar URL is built and loaded on every bind, whatever img_id holds.
		String imgUrl = ImageUrlBuilder.buildUrl(context,R.string.comm_cut_img_url, posted.getImg_id());
		imageLoader.display(imageView,imgUrl);
		
		TextView textView_name = (TextView)convertView.findViewById(R.id.support_user_name);
		textView_name.setText(posted.getName());
		
		TextView textView_time = (TextView)convertView.findViewById(R.id.support_time);
		// praise_time is text holding seconds. Null becomes 0, and a present value must parse as a
		// long; it is multiplied by 1000 to milliseconds, so 1500 becomes 1500000.
		long time = (posted.getPraise_time() != null) ? Long.parseLong(posted.getPraise_time()):0;
		String date = TimeUtil.formatTime(time * 1000);
		textView_time.setText(date+"");
		
		convertView.setTag(posted);
		
		return convertView;
	}

}
