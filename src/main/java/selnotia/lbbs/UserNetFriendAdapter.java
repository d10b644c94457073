/*
 * Binds FeedItem objects to list rows showing title, content, message, author, time, location and
 * a portal label. getView reuses cached row views and attaches new listeners on every bind. The
 * row and title open the item's portal through GateClickListener, name and avatar go to
 * FeedUserClickListener, and time clicks go to the hosting UserFeedsActivity when the item allows
 * it. Binding also rewrites item.locAddr and item.cs in place, so the items themselves change once
 * shown.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalManager;
import selnotia.sns.FeedItem;
import selnotia.sns.UserFeedsActivity;
import selnotia.widget.CommTextView;

import java.util.List;

public class UserNetFriendAdapter extends BaseAdapter{

	public String logTag = "UserNetFriendAdapter-TAG";
	
	private LayoutInflater inflater;
	private List<FeedItem> feeds;

	
	Context context = null;
	
	public UserNetFriendAdapter(Context context,List<FeedItem> feeds){
		this.feeds = feeds;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return feeds != null ? feeds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedViewHolder holder = null;
		final FeedItem item = feeds.get(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.bbs_feed_item, null);
			holder = new FeedViewHolder();
			holder.avatarView = (ImageView)convertView.findViewById(R.id.touxiang);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.titleText = (TextView)convertView.findViewById(R.id.title);
			holder.contentText = (TextView)convertView.findViewById(R.id.content);
			holder.msgText = (TextView)convertView.findViewById(R.id.msg);
			holder.locAddrText = (TextView)convertView.findViewById(R.id.loc_addr);
			holder.timeText = (TextView)convertView.findViewById(R.id.time);
			holder.unreadView = convertView.findViewById(R.id.unread);
			holder.csLabel = (TextView)convertView.findViewById(R.id.cs);
			convertView.setTag(holder);
		} else {
			holder = (FeedViewHolder) convertView.getTag();
		}
		holder.unreadView.setVisibility(View.GONE);
		String title = item.title == null ? "" : item.title.replace("\n","");
		holder.titleText.setText(title);
		holder.titleText.getPaint().setFakeBoldText(false);
		holder.contentText.setText(item.content);
		holder.msgText.setText(item.msg);
		// item.msg must be non-null here; an empty message hides its view.
		holder.msgText.setVisibility(item.msg.equals("")
									 ? View.GONE : View.VISIBLE);

		// Fresh listeners on each bind keep a recycled row from opening the previous item's
		// portal.
		GateClickListener gateListener = new GateClickListener(item,holder);
		holder.titleText.setOnClickListener(gateListener);
		convertView.setOnClickListener(gateListener);
		FeedUserClickListener toUserPage = new FeedUserClickListener(this, item);
		holder.nameText.setOnClickListener(toUserPage);
		holder.avatarView.setOnClickListener(toUserPage);
		holder.timeText.setText("" + TimeUtil.formatTime(item.saveTime*1000L));
		if(item.timeClickable){
			// The context must be a UserFeedsActivity whenever timeClickable is set, or the cast
			// throws.
			holder.timeText.setOnClickListener(
				((UserFeedsActivity)context).new TimeClickListener(item));
		} else {
			// Android's setOnClickListener marks a view clickable even when given null, so
			// clickability is reset afterwards.
			holder.timeText.setOnClickListener(null);
			holder.timeText.setClickable(false);
		}
		holder.nameText.setText(item.userName);
		holder.avatarView.setBackgroundDrawable(item.avatarDrawable);
		// Written back into the item, so later binds and clicks see the replaced value; a null or
		// "null" address reads 未知地址.
		item.locAddr = (item.locAddr == null || item.locAddr.equals("null")) ? "未知地址" : item.locAddr;
		holder.locAddrText.setText("" + item.locAddr);
		item.cs = item.cs == null ? "" : item.cs;
		holder.csLabel.setText("-传送门：" + item.cs);
		
		// Both views must be CommTextView in bbs_feed_item whenever needTypeset is set.
		if(item.needTypeset){
			((CommTextView)holder.contentText).refreshTypesetting();
			((CommTextView)holder.msgText).refreshTypesetting();
		}

		return convertView;
	}
	
	
	private class FeedViewHolder{
		TextView csLabel;
		TextView contentText;
		TextView msgText;
		ImageView avatarView = null;
		TextView titleText ;
		TextView nameText = null;
		TextView locAddrText;
		TextView timeText;
		View unreadView = null;
		
	}

	public class GateClickListener implements View.OnClickListener {
		
		FeedItem item = null;
		FeedViewHolder holder = null;
		
		public GateClickListener(final FeedItem item,FeedViewHolder holder){
			this.item = item;
			this.holder=  holder;
		}
		
		@Override
		public void onClick(View v){
			if(item == null || holder == null) return ;
			// PortalManager is initialized on the first click that finds no instance.
			if(PortalManager.instance == null)
				PortalManager.init(context);
			// Real newlines become a backslash followed by n before parsing, and the result is
			// stored back in the item; a second click finds no newline left, so the escape is not
			// applied twice.
			item.cs = item.cs == null ? "" : item.cs.replace("\n","\\n");
			PortalEntry pe 
				= PortalManager.instance.parse(
					holder.csLabel,item.cs);
			// An unparsable label and an entry that builds no Intent each get their own toast.
			if(pe == null){
				Toast.makeText(context,"未知的传送门",Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = pe.buildIntent();
				if(intent == null){
					Toast.makeText(context,"无法打开传送门",Toast.LENGTH_SHORT).show();
				}else{
					context.startActivity(intent);
				}
			}
		}

	}
}
