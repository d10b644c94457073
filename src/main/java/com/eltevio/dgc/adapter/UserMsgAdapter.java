/*
 * Shows a chat-style message list whose row layout depends on bIsOwner: own messages use
 * user_msg_item1 and others user_msg_item2, reported as two view types so ListView recycles each
 * kind only into rows of the same kind. The constructor sorts the list oldest first. Each row
 * shows an avatar, the send time, and either the message text or a voice length label.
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
import com.eltevio.dgc.entity.UserMsgInfo;
import selnotia.log.TimeUtil;
import com.eltevio.dgc.widget.FaceTextView;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息适配器
 */
public class UserMsgAdapter extends BaseAdapter  {
	Context context = null;
	private LayoutInflater inflater;
	private List<UserMsgInfo> msgs;
	private ImageLoader imageLoader;
	
	public UserMsgAdapter(Context c, List<UserMsgInfo> infos) {
		context = c;
		msgs = infos;
		// Sorts the caller's list in place, ascending by time, so the caller sees the new order as
		// well; infos must be non-null at this point.
		Collections.sort(msgs,new TimeComparator());
		inflater = LayoutInflater.from(context);
		imageLoader =  new ImageLoader(context);	
	}
	
	@Override
	public int getCount() {
		return msgs != null ? msgs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout choice in getView and stay within 0 to getViewTypeCount()
		// minus 1; owner rows are type 0.
		return msgs.get(position).bIsOwner ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserMsgInfo info = msgs.get(position);
		View rowView = null;
		// Because the view type separates owner rows from the others, a recycled convertView
		// already has the matching layout and its holder can be reused.
		if (convertView == null) {
			if(info.bIsOwner)
				rowView = inflater.inflate(R.layout.user_msg_item1, null);
			else
				rowView = inflater.inflate(R.layout.user_msg_item2, null);
			ViewHolder holder = new ViewHolder();
			holder.msgText = (FaceTextView)rowView.findViewById(R.id.msg);
			holder.sendTime = (TextView)rowView.findViewById(R.id.send_time);
			holder.head =(ImageView) rowView.findViewById(R.id.touxiang);
			holder.msgArea = rowView.findViewById(R.id.msg_area);
			holder.voicePlay = rowView.findViewById(R.id.voice_play);
			holder.voiceArea = rowView.findViewById(R.id.voice_area);
			holder.voiceTime = (TextView)rowView.findViewById(R.id.voice_time);
			
			rowView.setTag(holder);
		}else{
			rowView = convertView;
		} 
		ViewHolder holder = (ViewHolder)rowView.getTag();

		String tx_id = info.getTx_id();
		// An empty or "0" tx_id means no remote avatar: a supplied tx drawable is used first, then
		// nmBmp.
		if(tx_id == null || tx_id.equals("") || tx_id.equals("0")){
			if (info.getTx() != null) {
				holder.head.setBackgroundDrawable(info.getTx());
			}else {
				//默认头像
				if (info.getNmBmp() != null) {
					holder.head.setBackgroundDrawable(info.getNmBmp());
				}
			}
		}else{
			String imgUrl = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, tx_id);
			imageLoader.display(holder.head, imgUrl);
		}
		// Voice rows need xkind "audio" and a positive xlen; xlen is divided by 1000 and rounded
		// up, e.g. 1500 shows as 2" and 1000 as 1".
		if (info.getXkind() != null && info.getXkind().equals("audio") && info.getXlen() > 0) {
		    // 显示为语音
		    holder.voiceArea.setVisibility(View.VISIBLE);
		    holder.voiceTime.setVisibility(View.VISIBLE);
		    
		    String audioLen = "?";

		    if (info.getXlen() > 0) {
		        audioLen = (long) Math.ceil(info.getXlen() / 1000.0) + "\"";
		    }
		    holder.msgText.setVisibility(View.GONE);
		    holder.voiceTime.setText(audioLen);
		} else {
		    // 填充文字内容
		    holder.voiceArea.setVisibility(View.GONE);
	        holder.voiceTime.setVisibility(View.GONE);
		    holder.msgText.setVisibility(View.VISIBLE);
		}
		// Text is set even on voice rows, where msgText is hidden.
		holder.msgText.setText(info.getMsg());
		holder.sendTime.setText(TimeUtil.formatTime(info.getTime() * 1000L));
		return rowView;
	}
	private class ViewHolder{
		ImageView head;
		FaceTextView msgText;
		View msgArea = null;
		View voicePlay = null;
		View voiceArea = null;
		TextView voiceTime;
		TextView sendTime = null;
    }
    /**
     * A raw Comparator that casts both arguments to UserMsgInfo and orders by getTime ascending;
     * equal times compare as 0, and Collections.sort is stable, so such messages keep their
     * relative order.
     */
    class TimeComparator implements Comparator{  
		@Override
		public int compare(Object object1, Object object2) {
			UserMsgInfo msg1 = (UserMsgInfo) object1;
			UserMsgInfo msg2 = (UserMsgInfo) object2;
			return compareByTime(msg1,msg2);  
		}
		public int compareByTime(UserMsgInfo msg1,UserMsgInfo msg2){
			return msg1.getTime() > msg2.getTime() ? 1 : ((msg1.getTime() == msg2.getTime()) ? 0 : -1);
		}
	}
}
