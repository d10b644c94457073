/*
 * Shows a list of RecommendInfo channels, each row with a head image loaded through ImageLoader
 * from a URL built by ImageUrlBuilder, plus name, user count, distance and address text. The list
 * passed to the constructor is held as given, and a null list shows as zero rows. The row and its
 * channel_gz_ly area are both tagged with the bound item, and the area gets a ChannelClickListener
 * that receives this adapter.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.RecommendInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.List;

/**
 * 频道适配器
 */
public class ChannelAdapter extends BaseAdapter  {

	private LayoutInflater inflater;
	private List<RecommendInfo> channels;
	Context context;
	ImageLoader imageLoader;
	
	public ChannelAdapter(Context context, List<RecommendInfo> channels) {
		this.context = context;
		this.channels = channels;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendInfo info = channels.get(position);
		// Recycled views are reused without a holder, so every bind repeats the findViewById
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_item, null);
		}		
		// Reset on every bind so a recycled row points at its current item, not the one it last
		// showed.
		convertView.setTag(info);
		
		ImageView headView = (ImageView)convertView.findViewById(R.id.channel_head_view);
		String imgUrl = ImageUrlBuilder.buildUrl(context,R.string.comm_cut_img_url, info.getImg_id());
		imageLoader.display(headView, imgUrl);

		((TextView)convertView.findViewById(R.id.channel_name)).setText(info.getKind());
		((TextView)convertView.findViewById(R.id.channel_num1)).setText(""+info.getUser_num());
		TextView num2 = (TextView)convertView.findViewById(R.id.channel_num2);
		((TextView)convertView.findViewById(R.id.channel_distance)).setText(""+info.getDistance());
		((TextView)convertView.findViewById(R.id.channel_addr)).setText(info.getAddress());
		
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.channel_gz_ly);
		// Refreshed on every bind so that a recycled row's area carries its current channel rather
		// than an earlier one.
		ll.setTag(info);
		ll.setOnClickListener(new ChannelClickListener(this));
			
		ImageView gzBtn  = (ImageView)convertView.findViewById(R.id.gz_btn);
		TextView gzText = (TextView)convertView.findViewById(R.id.gz_text);
		return convertView;
	}
	
}
