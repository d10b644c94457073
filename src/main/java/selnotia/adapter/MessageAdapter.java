/*
 * Shows chat messages, using a right-hand layout for the user's own messages and a left-hand
 * layout for everyone else's, and fills in the name, content and avatar.
 */
package selnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
	public String logTag ="MsgViewAdapter-TAG";

    private List<ChatMessage> messages;
    
    private LayoutInflater leftInflater;
    
    private LayoutInflater rightInflater;
    
    public MessageAdapter(Context context,List<ChatMessage> messages){
    	this.messages = messages;
    	leftInflater = LayoutInflater.from(context);
    	rightInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage msg = messages.get(position);
		// A new view is inflated on every call and convertView is ignored, so a row never reuses a
		// view built from the other side's layout. The holder set as the tag is therefore never
		// read back here.
		if(msg.isSelf()){
			convertView = rightInflater.inflate(R.layout.im_item_right, null);
		}else{
			convertView = leftInflater.inflate(R.layout.im_item_left, null);
		}
		
		MessageViewHolder holder = new MessageViewHolder();
		holder.nameView = (TextView)convertView.findViewById(R.id.user_name);
		holder.contentView = (TextView)convertView.findViewById(R.id.msg);
		holder.timeView = (TextView)convertView.findViewById(R.id.msg_time);
		holder.avatar = (ImageView)convertView.findViewById(R.id.touxiang);
		convertView.setTag(holder);
		// The name gets a trailing colon, and the time field is always blanked.
		holder.nameView.setText(msg.getUserName()+":");
		holder.contentView.setText(msg.getContent());
		holder.timeView.setText("");
		// A null avatar leaves the layout's default image, which shows because the view was just
		// inflated.
		if(msg.getAvatar() != null){
			holder.avatar.setImageDrawable(msg.getAvatar());
		}
		return convertView;
	}

	private class MessageViewHolder{
		TextView nameView;
		TextView contentView;
		TextView timeView;
		ImageView avatar;
	}
	
}
