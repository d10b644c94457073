/*
 * Shows supporters or visitors in one row layout, with the type given at construction choosing the
 * third label: type 0 shows a creator or admin marker, and any other type shows a formatted save
 * time. addVisitors appends and replaceVisitors swaps the list, and both refresh the view even on
 * null input.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.VisitorInfo;
import selnotia.log.TimeUtil;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持和访客的适配器
 */
public class VisitorAdapter extends BaseAdapter  {

	private int type;
	private LayoutInflater inflater;
	private List<VisitorInfo> visitors;
	private Context context;
	ImageLoader imageLoader;
	
	public VisitorAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		visitors = new ArrayList<VisitorInfo>();
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
	}
	
	public void addVisitors(List<VisitorInfo> infos) {
		if (infos != null) 
			visitors.addAll(infos);
		notifyDataSetChanged();
	}
	
	public void replaceVisitors(List<VisitorInfo> infos) {
		visitors.clear();
		if (infos != null)
			visitors.addAll(infos);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return visitors != null ? visitors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return visitors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// No holder is used, so every bind repeats the findViewById lookups.
		if (rowView == null)
			rowView = inflater.inflate(R.layout.support_posted_item, null);
		
		VisitorInfo info = visitors.get(position);
		CircleImageView head = (CircleImageView) rowView.findViewById(R.id.support_user_tx);
		// A null or "0" tx_id falls back to the bundled default_head drawable, set as the
		// background.
		if (info.getTx_id() != null && !info.getTx_id().equals("0")) {
			String imgUrl = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, info.getTx_id());
			imageLoader.display(head, imgUrl);
		}else{
			head.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));//加载本地默认头像
		}
		((TextView)rowView.findViewById(R.id.support_user_name)).setText(""+info.getName());
		TextView supportTime = ((TextView)rowView.findViewById(R.id.support_time));
		// In type 0, isCreator chooses between the two fixed labels, so every non-creator here
		// gets the second label.
		if (type == 0) {
			info.getCreate_time();
			if (info.isCreator()) {
				supportTime.setText("(创建人)");
			}else {
				supportTime.setText("(管理员)");
			}
		}else{
			// Scaled by 1000L, treating save_time as seconds, as the long value
			// TimeUtil.formatTime receives.
			supportTime.setText(""+TimeUtil.formatTime(info.getSave_time() * 1000L));
		}
		
		// Re-tagged on every bind so the row always carries the item it currently shows.
		rowView.setTag(info);
		return rowView;
	}
}
