package selnotia.sns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

/**
 * Adapter for the message list: one row per message with name, time, a text or voice preview, and
 * an unread marker.
 */
public class UserMsgAdapter extends BaseAdapter {

	public String logTag = "UserMsgAdapter-TAG";
	private List<MsgItem> messages;
	private LayoutInflater inflater;

	public UserMsgAdapter(Context c,List<MsgItem> m){
		this.messages = m;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int index) {
		return this.messages.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final MsgItem msg = this.messages.get(index);
		UserMsgAdapterHolder container = null;
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.user_msg_item, null);
			container = new UserMsgAdapterHolder();
			container.nameView = (TextView)convertView.findViewById(R.id.name);
			container.timeView = (TextView)convertView.findViewById(R.id.time);
			container.msgView = (TextView)convertView.findViewById(R.id.msg);
			container.avatar =(ImageView) convertView.findViewById(R.id.touxiang);
			container.unreadView = convertView.findViewById(R.id.unread);
			convertView.setTag(container);

		} else{
			container = (UserMsgAdapterHolder)convertView.getTag();
		}
		
		container.nameView.setText(""+msg.name);
		// time is in seconds.
		container.timeView.setText(""+TimeUtil.formatTime(msg.time*1000));
		// Audio with a positive length shows a duration instead of the content. The length is in
		// milliseconds and rounded up, so 1500 ms shows 2.
		if(msg.xkind!=null && msg.xkind.equals("audio") && msg.audioLength >0){
			container.msgView.setText("语音消息("+((long)Math.ceil(msg.audioLength/1000.0))+"\")");
			container.msgView.setTextColor(R.drawable.dark_green);
		}
		else{
			container.msgView.setText(msg.content);
			container.msgView.setTextColor(R.drawable.black);
		}
		if(msg.avatar!=null){
			container.avatar.setBackgroundDrawable(msg.avatar);
		} else if(msg.defaultAvatar!=null){
			container.avatar.setBackgroundDrawable(msg.defaultAvatar);
		}
		// Set in both branches because rows are recycled.
		if(msg.newCount > 0){
			container.unreadView.setVisibility(View.VISIBLE);
		} else{
			container.unreadView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private class UserMsgAdapterHolder{
		TextView nameView;
		TextView timeView;
		TextView msgView;
		ImageView avatar;
		View unreadView = null;
	}

}
