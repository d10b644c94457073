/*
 * Binds FriendInfo2 records to friend rows showing a name or nickname, the uid, an avatar and an
 * unread marker, reusing rows through a view holder kept in the tag. The showNickname flag, fixed
 * at construction, chooses which name field every row shows. Each bind attaches a new
 * FriendAvatarClickListener for that row's friend.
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
import selnotia.log.Logger;

import java.util.List;

public class FriendInfoAdapter extends BaseAdapter {
	
	public String TAG="UserFriendInfoAdapter-TAG";
	
	private List<FriendInfo2> friends;
	LayoutInflater inflater;
		
	boolean showNickname = false;
	
	public FriendInfoAdapter(Context context,List<FriendInfo2> friends, boolean showNickname) {
		this.friends = friends;
		inflater = LayoutInflater.from(context);
		
		this.showNickname = showNickname;
	}

	public int getCount() {		
		// The list must not be null, since size() is called on it directly.
		return friends.size();
	}

	public Object getItem(int position) {		
		return friends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		FriendInfo2 info = friends.get(position);		
		FriendViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_net_friend_item, null);
			
			viewHolder = new FriendViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.uidView = (TextView) convertView.findViewById(R.id.uid);
			
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.touxiang);
			
			viewHolder.unreadView = convertView.findViewById(R.id.unread);
			
			convertView.setTag(viewHolder);
		}
		else {			
			viewHolder = (FriendViewHolder) convertView.getTag();		
		}
		
		// Concatenating with "" shows a null nick or name as the text "null".
		if(showNickname){
			viewHolder.nameView.setText("" + info.nick);
		}
		else{
			viewHolder.nameView.setText("" + info.name);
		}
		viewHolder.uidView.setText("UID:"+info.uid);
		

		// avatar is used first, then defaultAvatar.
		if(info.avatar!=null){			
			viewHolder.avatar.setBackgroundDrawable(info.avatar);
		}	
		else if(info.defaultAvatar!=null){
			viewHolder.avatar.setBackgroundDrawable(info.defaultAvatar);
		}		
		
		// Logs the unread count on every bind of every row.
		Logger.log(TAG,"info.news:"+info.newCount);
		
		// Only a positive newCount shows the marker; zero or a negative count hides it, which also
		// resets reused rows.
		if(info.newCount>0){
			viewHolder.unreadView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.unreadView.setVisibility(View.GONE);
		}
		
		// A new listener per bind ties the avatar to the friend currently shown in the row.
		viewHolder.avatar.setOnClickListener(new FriendAvatarClickListener(this,info));
		
		return convertView;
	}
	
	private class FriendViewHolder {		
		ImageView avatar;
		
		TextView nameView;
		TextView uidView;
		View unreadView=null;
	}
}
