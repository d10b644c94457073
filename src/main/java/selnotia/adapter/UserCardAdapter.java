/*
 * Shows circle members as cards with a name, a description, an avatar and an optional role badge.
 * A new row view and holder are built on every call and convertView is ignored, so no state
 * carries over between rows.
 */
package selnotia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.List;

/**
 * 显示用户名片信息
 */
public class UserCardAdapter extends BaseAdapter {
	
	public static String logTag = "UserCardInfoAdapter-TAG";

	private LayoutInflater inflater = null;
	
	private List<CircleMember> users = null;
	
	public UserCardAdapter(Context context,List<CircleMember> users){
		this.users = users;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleMember user = users.get(position);
		convertView = inflater.inflate(R.layout.circle_user_item, null);
		UserCardViewHolder holder = new UserCardViewHolder();
		holder.nameView = (TextView)convertView.findViewById(R.id.name);
		holder.descView = (TextView)convertView.findViewById(R.id.desc);
		holder.avatarView = (ImageView)convertView.findViewById(R.id.tx);
		holder.roleView = (ImageView)convertView.findViewById(R.id.user_role);
		convertView.setTag(holder);
		
		holder.descView.setText(user.desc);
		if(user.flag == 1 ||user.flag == 0){
		}
		holder.nameView.setText("" + user.name);
		// Matched members get a red name; others keep the layout's default color because the view
		// is new.
		if(user.matched){
			holder.nameView.setTextColor(Color.RED);
		}
		// Without an icon the role badge is set to GONE rather than hidden, so it takes no space
		// in the row.
		if(user.roleIcon != null){
			holder.roleView.setBackgroundDrawable(user.roleIcon);
			holder.roleView.setVisibility(View.VISIBLE);
		}else{
			holder.roleView.setVisibility(View.GONE);
		}
		
		// Falls back to the member's defaultAvatar when no avatar is set; if both are null the
		// background is cleared.
		if(user.avatar != null){
			holder.avatarView.setBackgroundDrawable(user.avatar);
		}else{
			holder.avatarView.setBackgroundDrawable(user.defaultAvatar);
		}
		
		return convertView;
	}

	private class UserCardViewHolder{
		TextView nameView;
		TextView descView;
		ImageView avatarView;
		ImageView roleView;
	}
	
	
}
