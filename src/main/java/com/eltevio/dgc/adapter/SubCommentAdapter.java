/*
 * Lists sub-comments; each row shows a user name, a reply time and a nested InnerListView whose
 * entries come from a CommentContentAdapter. Rows are reused through a ViewHolder stored in the
 * row tag, and every bind gives the nested list a new adapter built from that sub-comment's
 * content.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.SubList;
import com.ixmerel.tools.bitmap.ImageLoader;
import selnotia.log.TimeUtil;
import com.ixmerel.tools.widget.InnerListView;

import selnotia.koudaits.R;

import java.util.List;

public class SubCommentAdapter extends BaseAdapter {

	private Context context;
	private List<SubList> subComments;
	private ImageLoader imageLoader;
	
	public SubCommentAdapter (Context context,List<SubList> subComments){
		
		this.context = context;
		this.subComments = subComments;
		imageLoader = new ImageLoader(context);
	}
	
	@Override
	public int getCount () {
		
		return subComments.size();
	}

	@Override
	public Object getItem(int position) {
		
		return subComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	class ViewHolder {
		
		TextView nameText;
		InnerListView contentList;
		TextView timeText;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Inflates and looks up views only for a new row; a recycled row gets its holder back from
		// the tag.
		if ( convertView == null ){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.sub_comment_layout, null);
			holder = new ViewHolder();
			
		    holder.nameText = (TextView) convertView.findViewById(R.id.sub_comment_name_tv);
		    holder.contentList = (InnerListView) convertView.findViewById(R.id.sub_comment_content_ilv);
		    holder.timeText = (TextView) convertView.findViewById(R.id.sub_comment_time_tv);
		    convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(""+subComments.get(position).getUser_name());
		// The nested adapter is replaced rather than updated, so a recycled row never keeps an
		// earlier item's content; its third argument is null.
		holder.contentList.setAdapter(new CommentContentAdapter(context,subComments.get(position).getContent(),null));
		// reply_time is passed to formatTime as it is, without scaling.
		holder.timeText.setText(""+TimeUtil.formatTime(subComments.get(position).getReply_time()));
		
		return convertView;
	}
	
}
