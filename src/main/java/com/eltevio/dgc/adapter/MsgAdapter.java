/*
 * Renders a chat conversation as a list of messages kept in ascending numeric msg_id order. The
 * constructor sorts the initial list, addMessages sorts a batch of older messages and inserts it
 * at the front, and addMessage appends a new one at the end, so the order holds while new messages
 * carry higher ids. Each row inflates a left and a right bubble once and keeps them in a
 * ViewHolder; getView shows the left one for other senders and the right one for the current user.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.activity.PersonalPageActivity;
import com.eltevio.dgc.entity.FriendMsgInfo;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.almefen.ui.AudioPlayLayout;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.widget.CommTextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private List<FriendMsgInfo> msgs;

	private Context context;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	/**
	 * Read once when the adapter is created; getView compares each message's uid against it to
	 * pick the side.
	 */
	private String currentUserId = AppPreferences.getInstance().getUdid();

	public MsgAdapter(Context context, List<FriendMsgInfo> msgs) {
		this.context = context;
		this.msgs = msgs;
		if(this.msgs != null){
			// Sorts the caller's list in place, so the caller's own list is reordered too.
			Collections.sort(this.msgs, new MsgIdComparator());
		}
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	// 将获得的历史消息添加到开头
	public void addMessages(List<FriendMsgInfo> msgs) {
		if (msgs != null && msgs.size() > 0) {
			// The batch is sorted before insertion: existing [5, 6] plus a batch [3, 1, 2] gives
			// [1, 2, 3, 5, 6]. Neither add method notifies observers, so the list refreshes only
			// once a data change is signalled.
			Collections.sort(msgs, new MsgIdComparator());
			if (this.msgs == null) {
				// Created lazily when the adapter was built with a null list, so adding to an
				// empty adapter still works.
				this.msgs = new LinkedList<FriendMsgInfo>();
			}
			this.msgs.addAll(0, msgs);
			Logger.log("消息数量：" + this.msgs.size());
		}
	}

	// 将消息添加到末尾
	public void addMessage(FriendMsgInfo msg) {
		if (msg != null) {
			if (msgs == null) {
				msgs = new LinkedList<FriendMsgInfo>();
				msgs.add(msg);
			} else {
				msgs.add(msg);
			}
			Logger.log("消息数量：" + msgs.size());
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendMsgInfo msgInfo = msgs.get(position);
		// A message counts as the user's own only when its uid equals the stored id exactly.
		boolean isItself = msgInfo.getUid().equals(currentUserId);

		ViewHolder vh = null;
		// Both sides are looked up once per inflated row and cached in the tag, since a recycled
		// row may later show either side.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_layout, null);
			vh = new ViewHolder();
			vh.topLeft = (RelativeLayout) convertView.findViewById(R.id.msg_top_rl1);
			vh.msgLeft = (CommTextView) convertView.findViewById(R.id.msg1);
			vh.timeLeft = (TextView) convertView.findViewById(R.id.send_time1);
			vh.headLeft = (CircleImageView) convertView.findViewById(R.id.touxiang1);
			vh.voiceLeft = convertView.findViewById(R.id.voice_area1);
			vh.audioLeft = (AudioPlayLayout) convertView.findViewById(R.id.audio_play1);

			vh.topRight = (RelativeLayout) convertView.findViewById(R.id.msg_top_rl2);
			vh.msgRight = (TextView) convertView.findViewById(R.id.msg2);
			vh.timeRight = (TextView) convertView.findViewById(R.id.send_time2);
			vh.headRight = (CircleImageView) convertView.findViewById(R.id.touxiang2);
			vh.voiceRight = convertView.findViewById(R.id.voice_area2);
			vh.audioRight = (AudioPlayLayout) convertView.findViewById(R.id.audio_play2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (!isItself) { // 判断消息是不是自己发的
			vh.msgLeft.setText("" + msgInfo.getMsg());
			String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, msgInfo.getTx_id());
			imageLoader.display(vh.headLeft, url);
			// An audio message needs kind "audio" and a positive length; with a zero length the
			// text bubble is shown and the voice area hidden.
			if (msgInfo.getXkind() != null && msgInfo.getXkind().equals("audio") && msgInfo.getXlen() > 0L){
				vh.voiceLeft.setVisibility(View.VISIBLE);
				vh.msgLeft.setVisibility(View.GONE);
				vh.audioLeft.setAudio(msgInfo.getXid(),msgInfo.getXlen());
			}else {
				vh.voiceLeft.setVisibility(View.GONE);
				vh.msgLeft.setVisibility(View.VISIBLE);
			}

			vh.timeLeft.setText(TimeUtil.formatTime(msgInfo.getTime() * 1000L));
			// A new listener per bind captures this row's message, replacing the one left from
			// whatever message the recycled row showed before.
			vh.headLeft.setOnClickListener(new OpenProfileListener(msgInfo));
			// Showing one side and hiding the other on every bind keeps a recycled row from
			// displaying both bubbles.
			vh.topLeft.setVisibility(View.VISIBLE);
			vh.topRight.setVisibility(View.GONE);
		} else {
			vh.msgRight.setText("" + msgInfo.getMsg());
			String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, msgInfo.getTx_id());
			imageLoader.display(vh.headRight, url);
			if (msgInfo.getXkind() != null && msgInfo.getXkind().equals("audio") && msgInfo.getXlen() > 0L){
				vh.voiceRight.setVisibility(View.VISIBLE);
				vh.msgRight.setVisibility(View.GONE);
				vh.audioRight.setAudio(msgInfo.getXid(), msgInfo.getXlen());
			}else {
				vh.voiceRight.setVisibility(View.GONE);
				vh.msgRight.setVisibility(View.VISIBLE);
			}

			vh.timeRight.setText(TimeUtil.formatTime(msgInfo.getTime() * 1000L));
			vh.headRight.setOnClickListener(new OpenProfileListener(msgInfo));
			vh.topRight.setVisibility(View.VISIBLE);
			vh.topLeft.setVisibility(View.GONE);
		}

		return convertView;
	}

	// 打开个人主页
	public class OpenProfileListener implements View.OnClickListener {

		private FriendMsgInfo msgInfo;

		public OpenProfileListener(FriendMsgInfo msgInfo) {
			this.msgInfo = msgInfo;
		}

		@Override
		public void onClick(View v) {
			// The sender's uid goes out as the user_id extra, the same key FriendGroupAdapter
			// uses.
			Intent intent = new Intent();
			intent.setClass(context, PersonalPageActivity.class);
			intent.putExtra("user_id", msgInfo.getUid());
			context.startActivity(intent);
		}
	}

	/**存放控件*/
	private class ViewHolder {
		RelativeLayout topLeft;
		TextView msgLeft;
		View voiceLeft=null;
		AudioPlayLayout audioLeft;
		TextView timeLeft=null;
		CircleImageView headLeft;

		RelativeLayout topRight;
		TextView msgRight;
		View voiceRight=null;
		AudioPlayLayout audioRight;
		TextView timeRight=null;
		CircleImageView headRight;
	}


	/**
	 * Orders messages by msg_id parsed as an int, so "9" sorts before "10" where a string
	 * comparison would put "10" first; a non-numeric or out-of-range id makes parseInt throw
	 * NumberFormatException and aborts the sort.
	 */
	public class MsgIdComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			FriendMsgInfo msg1 = (FriendMsgInfo) arg0;
			FriendMsgInfo msg2 = (FriendMsgInfo) arg1;
			return compareMsgId(msg1, msg2);
		}

		public int compareMsgId(FriendMsgInfo msg1, FriendMsgInfo msg2) {
			if (Integer.parseInt(msg1.getMsg_id()) > Integer.parseInt(msg2.getMsg_id())) {
				return 1;
			} else if (Integer.parseInt(msg1.getMsg_id()) < Integer.parseInt(msg2.getMsg_id())) {
				return -1;
			} else {
				return 0;
			}
		}
	}

}
