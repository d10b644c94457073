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

/**
 * Adapter for FriendItem2 rows using the same user_net_friend_item layout as UserNetFriendAdapter.
 * Avatar clicks go to UserNetFriendListClickListener.
 */
public class UserNetFriendListAdapter extends BaseAdapter {

	public String logTag = "UserNetFriendAdapter-TAG";
	private List<FriendItem2> friends;
	LayoutInflater inflater;
	
	public UserNetFriendListAdapter(Context c,List<FriendItem2> f){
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
		final FriendItem2 friend = this.friends.get(index);
		UserNetFriendListAdapterHolder container = null;
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.user_net_friend_item, null);
			container = new UserNetFriendListAdapterHolder();
			container.nameView = (TextView)convertView.findViewById(R.id.name);
			container.uidView = (TextView)convertView.findViewById(R.id.uid);
			container.avatar =(ImageView) convertView.findViewById(R.id.touxiang);
			container.unreadView = convertView.findViewById(R.id.unread);
			convertView.setTag(container);

		} else{
			container = (UserNetFriendListAdapterHolder)convertView.getTag();
		}
		
		container.nameView.setText(""+friend.name);
		container.uidView.setText("UID:"+friend.uid);
		// With neither avatar set, a recycled row keeps its previous background.
		if(friend.avatar!=null){
			container.avatar.setBackgroundDrawable(friend.avatar);
		} else if(friend.defaultAvatar!=null){
			container.avatar.setBackgroundDrawable(friend.defaultAvatar);
		}
		// Set in both branches so a recycled row does not keep another friend's unread mark.
		if(friend.newCount > 0){
			container.unreadView.setVisibility(View.VISIBLE);
		} else{
			container.unreadView.setVisibility(View.GONE);
		}
		// Bound again on each call so the click acts on the item shown now.
		container.avatar.setOnClickListener(new UserNetFriendListClickListener(this,friend));
		
		return convertView;
	}
	
	
	private class UserNetFriendListAdapterHolder{
		
		TextView nameView;
		TextView uidView;
		ImageView avatar;
		View unreadView = null;
	}
}
