/*
 * Lists UserNetFriendItem entries in user_net_friend_item rows with name, UID, avatar and an
 * unread marker, reusing views through a holder kept in the view tag. Avatar taps go to a
 * NetFriendAvatarClickListener built on each bind from this adapter and the friend.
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

import java.util.List;

public class UserNetFriendAdapter extends BaseAdapter {

	public String logTag = "UserNetFriendAdapter-TAG";
	private List<UserNetFriendItem> friends;
	LayoutInflater inflater;

	public UserNetFriendAdapter(Context c,List<UserNetFriendItem> f){
		this.friends = f;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return this.friends.size();
	}

	@Override
	public Object getItem(int index) {
		return this.friends.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final UserNetFriendItem friend = this.friends.get(index);
		UserNetFriendAdapterHolder container = null;
		// New rows are inflated without a parent and tagged with their holder; recycled rows take
		// the holder back from the tag.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.user_net_friend_item, null);
			container = new UserNetFriendAdapterHolder();
			container.nameView = (TextView)convertView.findViewById(R.id.name);
			container.uidView = (TextView)convertView.findViewById(R.id.uid);
			container.avatar =(ImageView) convertView.findViewById(R.id.touxiang);
			container.unreadView = convertView.findViewById(R.id.unread);
			convertView.setTag(container);

		} else{
			container = (UserNetFriendAdapterHolder)convertView.getTag();
		}
		
		// Concatenating with an empty string turns a null name into the text null instead of
		// throwing.
		container.nameView.setText(""+friend.name);
		container.uidView.setText("UID:"+friend.uid);
		if(friend.avatar!=null){
			container.avatar.setBackgroundDrawable(friend.avatar);
		} else if(friend.defaultAvatar!=null){
			container.avatar.setBackgroundDrawable(friend.defaultAvatar);
		}
		// The marker shows only when gfNew is positive; zero or negative hides it, and both
		// branches run, so a recycled row is reset.
		if(friend.gfNew > 0){
			container.unreadView.setVisibility(View.VISIBLE);
		} else{
			container.unreadView.setVisibility(View.GONE);
		}
		// A new listener on each bind keeps a recycled row tied to the friend it now shows.
		container.avatar.setOnClickListener(new NetFriendAvatarClickListener(this,friend));
		
		return convertView;
	}
	
	
	private class UserNetFriendAdapterHolder{
		TextView nameView;
		TextView uidView;
		ImageView avatar;
		View unreadView = null;
	}

}
