/*
 * Shows pending friend requests: each UserMakeFriendReqItem becomes a user_makefriend_item row
 * with name, time, flow id, request wording and avatar. Recycled rows reuse a holder kept in the
 * view tag. Avatar taps go to a UserMakeFriendReqClickListener built from this adapter and that
 * request.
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

public class UserMakeFriendReqAdapter extends BaseAdapter{

	public String logTag = "UserMakeFriendReqAdapter-TAG";
	private List<UserMakeFriendReqItem> requests;
	LayoutInflater inflater;

	public UserMakeFriendReqAdapter(Context c,List<UserMakeFriendReqItem> reqs){
		this.requests = reqs;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return this.requests.size();
	}

	@Override
	public Object getItem(int index) {
		return this.requests.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final UserMakeFriendReqItem req = this.requests.get(index);
		UserMakeFriendReqAdapterHolder container = null;
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.user_makefriend_item, null);
			container = new UserMakeFriendReqAdapterHolder();
			container.nameView = (TextView)convertView.findViewById(R.id.name);
			container.timeView = (TextView)convertView.findViewById(R.id.time);
			container.infoView = (TextView)convertView.findViewById(R.id.info);
			container.avatar =(ImageView) convertView.findViewById(R.id.touxiang);
			container.flowIdView = (TextView)convertView.findViewById(R.id.mf_id);
			convertView.setTag(container);

		} else{
			container = (UserMakeFriendReqAdapterHolder)convertView.getTag();
		}
		
		container.nameView.setText(""+req.userName);
		// time is in seconds; multiplying by 1000L gives milliseconds and keeps the product a
		// long, so 1700000000 becomes 1700000000000.
		container.timeView.setText(""+TimeUtil.formatTime(req.time*1000L));
		container.flowIdView.setText("流程ID:"+req.mfId);
		// Flag 2 (friend) uses the friend wording; any other flag is a net-friend request, as in
		// UserFriendReqListActivity.onItemClick, so every row sets its own text.
		if(req.flag==2){ container.infoView.setText("请求加您为朋友");}
		else { container.infoView.setText("请求加您为网友");}
		// Every branch sets a background, clearing it when neither avatar exists, so a recycled
		// row never keeps another request's image.
		if(req.avatar!=null){
			container.avatar.setBackgroundDrawable(req.avatar);
		} else if(req.defaultAvatar!=null){
			container.avatar.setBackgroundDrawable(req.defaultAvatar);
		} else {
			container.avatar.setBackgroundDrawable(null);
		}
		// A new listener is created on each bind so a recycled row always points at the request it
		// now shows.
		container.avatar.setOnClickListener(new UserMakeFriendReqClickListener(this,req));
		
		return convertView;
	}
	
	private class UserMakeFriendReqAdapterHolder{
		TextView nameView;
		TextView timeView;
		TextView infoView;
		TextView flowIdView;
		ImageView avatar;
	}
	
}
