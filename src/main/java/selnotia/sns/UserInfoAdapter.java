/*
 * Shows FriendItem entries as rows with name, UID and avatar from the user_info_item layout. Each
 * row keeps its holder in the view tag, so a recycled row skips the findViewById lookups.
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

public class UserInfoAdapter extends BaseAdapter {

	public String logTag = "UserNetFriendAdapter-TAG";
	private List<FriendItem> infos;
	private LayoutInflater inflater;

	public UserInfoAdapter(Context c,List<FriendItem> f){
		this.infos = f;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return this.infos.size();
	}

	@Override
	public Object getItem(int index) {
		return this.infos.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position doubles as the item id.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final FriendItem user = this.infos.get(index);
		UserInfoAdapterHolder container = null;
		// New rows are inflated without a parent and tagged with their holder; recycled rows take
		// the holder back from the tag.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.user_info_item, null);
			container = new UserInfoAdapterHolder();
			container.nameView = (TextView)convertView.findViewById(R.id.name);
			container.uidView = (TextView)convertView.findViewById(R.id.uid);
			container.avatar =(ImageView) convertView.findViewById(R.id.touxiang);
			convertView.setTag(container);

		} else{
			container = (UserInfoAdapterHolder)convertView.getTag();
		}
		
		// Concatenating with an empty string turns a null name into the text null instead of
		// throwing.
		container.nameView.setText(""+user.name);
		container.uidView.setText("UID:"+user.uid);
		// A loaded avatar takes precedence; the default one is used only when it is null.
		if(user.avatar!=null){
			container.avatar.setBackgroundDrawable(user.avatar);
		} else if(user.defaultAvatar!=null){
			container.avatar.setBackgroundDrawable(user.defaultAvatar);
		}
		return convertView;
	}
	
	private class UserInfoAdapterHolder{
		TextView nameView;
		TextView uidView;
		ImageView avatar;
	}

}
