/*
 * Binds chat messages to rows: own messages use user_msg_item2, others use user_msg_item3, and
 * needsNewView decides whether a recycled row has the right layout. Each bind shows either text or
 * the voice controls and attaches listeners that are inner classes of UserMsgActivity. The Context
 * passed in must therefore be that activity.
 */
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

public class UserMsgChatAdapter extends BaseAdapter {

	public String logTag = "UserMsgAdapter-TAG";
	private List<MsgItem> messages;
	private LayoutInflater inflater;
	/**
	 * Cast to UserMsgActivity in getView to create listeners; any other Context throws
	 * ClassCastException there.
	 */
	Context context = null;

	
	public UserMsgChatAdapter(Context c,List<MsgItem> m){
		this.messages = m;
		inflater = LayoutInflater.from(c);
		this.context = c;
	}
	
	@Override
	public int getCount() {
		// A null message list reports zero rows.
		return  this.messages!=null?this.messages.size(): 0;
	}

	@Override
	public Object getItem(int index) {
		return this.messages.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	
	// a recycled view can be reused only if it was inflated for the same side
	boolean needsNewView(View convertView,boolean is_from_self){

		boolean needs_new_view = true;
		if(convertView!=null){

			// Reuse is decided by looking for the layout's own id inside the row; a self message
			// offered an item3 row gets true and is inflated again.
			if(is_from_self &&  convertView.findViewById(R.id.user_msg_item2) !=null ){
				needs_new_view = false;
			}

			else if(!is_from_self && convertView.findViewById(R.id.user_msg_item3) !=null ){
				needs_new_view = false;
			}		

		}		
		return needs_new_view;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final MsgItem msg = this.messages.get(index);
		UserMsgChatAdapterHolder container = null;
		// Freshly inflated rows get a new holder; reused rows take theirs from the tag.
		if(needsNewView(convertView,msg.isMine)){
		
			if(msg.isMine)
				convertView = inflater.inflate(R.layout.user_msg_item2, null);
			else
				convertView = inflater.inflate(R.layout.user_msg_item3, null);
			container = new UserMsgChatAdapterHolder();
			container.msgView = (TextView)convertView.findViewById(R.id.msg);					
			container.sendTimeView = (TextView)convertView.findViewById(R.id.send_time);
			container.avatar =(ImageView) convertView.findViewById(R.id.touxiang);
			container.msgArea = convertView.findViewById(R.id.msg_area);
			container.voicePlayView = convertView.findViewById(R.id.voice_play); 
			container.voiceArea = convertView.findViewById(R.id.voice_area); 
			container.voiceTimeView =(TextView)convertView.findViewById(R.id.voice_time);
			convertView.setTag(container);
		} else{
			container = (UserMsgChatAdapterHolder)convertView.getTag();
		}
		
		container.msgView.setText(""+msg.content);
		// A loaded avatar takes precedence; the default one is used only when it is null.
		if(msg.avatar!=null){
			container.avatar.setBackgroundDrawable(msg.avatar);
		} else if(msg.defaultAvatar!=null){
			container.avatar.setBackgroundDrawable(msg.defaultAvatar);
		}
		
		UserMsgActivity activity = (UserMsgActivity)context;
		// A voice row needs xkind audio and a positive length. Every other message shows text with
		// the voice parts hidden, and both branches set every visibility, so a recycled row is
		// fully reset.
		if(msg.xkind!=null && msg.xkind.equals("audio") && msg.audioLength >0L){
			container.voiceArea.setVisibility(View.VISIBLE);
			// The length is treated as milliseconds and rounded up to whole seconds: 2300 shows as
			// 3 followed by a double quote.
			String audioTime = msg.audioLength > 0 ? ((long)Math.ceil(msg.audioLength/1000.0))+"\"" : "?"; 
			container.msgView.setVisibility(View.GONE);
			container.voiceTimeView.setVisibility(View.VISIBLE);
			container.voiceTimeView.setText(audioTime);
			// The listener is bound to the activity and receives the message plus the play view
			// whose background it animates.
			UserMsgActivity.VoiceClickListener listener = activity.new VoiceClickListener(msg,container.voicePlayView);
			container.voiceArea.setOnClickListener(listener);
		}
		else{
			container.voiceArea.setVisibility(View.GONE);
			container.voiceTimeView.setVisibility(View.GONE);
			container.msgView.setVisibility(View.VISIBLE);
		}
		
		// Send time is in seconds, converted to milliseconds as a long before formatting.
		container.sendTimeView.setText(TimeUtil.formatTime(msg.time*1000L));
		container.avatar.setOnClickListener(activity.new AvatarClickListener(msg));
		// The bubble and the whole row each get their own TimeClickListener for this message.
		container.msgArea.setOnClickListener(activity.new TimeClickListener(msg));
		convertView.setOnClickListener(activity.new TimeClickListener(msg));
		return convertView;
	}
	
	private class UserMsgChatAdapterHolder{
		
		TextView msgView;
		ImageView avatar;
		TextView sendTimeView = null;
		View msgArea = null;
		View voicePlayView = null;
		View voiceArea = null;
		TextView voiceTimeView=null;
		
	}

}
