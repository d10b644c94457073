/*
 * Binds FeedItem records to detailed feed rows with avatar, name, title, content, message, kind
 * tag, address, portal text and time, reusing inflated rows through a view holder kept in the tag.
 * Each bind attaches new listeners that capture that row's item, so a reused row acts on the item
 * it currently shows. Clicking the row or its title parses the item's portal text through
 * PortalManager and starts the resulting Intent, or shows a toast when parsing or building fails.
 * The time view becomes clickable only for read items and needs the Context to be a
 * UserFeedsActivity.
 */
package selnotia.sns;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalManager;
import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.widget.CommTextView;

import java.util.List;

public class FeedDetailAdapter extends BaseAdapter {
	
	public String TAG="UserNetFriendAdapter-TAG";
	
	private LayoutInflater inflater;
	private List<FeedItem> feeds;

	/**
	 * Used to start activities, show toasts and, cast to UserFeedsActivity, to create the time
	 * listener.
	 */
	Context context=null;
	
	public FeedDetailAdapter(Context c,List<FeedItem> feeds) {
		
		this.feeds = feeds;
		this.inflater = LayoutInflater.from(c);
		
		context = c;
	}

	public int getCount() {		
		
		return feeds!=null?feeds.size():0;
	}

	public Object getItem(int position) {
		return feeds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		FeedItem info = feeds.get(position);
		FeedDetailViewHolder viewHolder;
		
		if (convertView == null){			
			convertView = inflater.inflate(R.layout.user_feed_item3, null);
			
			viewHolder = new FeedDetailViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.touxiang);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			
			viewHolder.tipsView = (TextView)convertView.findViewById(R.id.tips);
			
			
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
			
			viewHolder.msgView = (TextView) convertView.findViewById(R.id.msg);
			
			viewHolder.kindView = (TextView) convertView.findViewById(R.id.kind);
			
			viewHolder.kindAreaView = convertView.findViewById(R.id.kind_area);
			
			viewHolder.locAddrView = (TextView) convertView.findViewById(R.id.loc_addr);
			
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.unreadView = convertView.findViewById(R.id.unread);			
			
			viewHolder.csView = (TextView)convertView.findViewById(R.id.cs);
			
			convertView.setTag(viewHolder);
		}
		else {			
			viewHolder = (FeedDetailViewHolder) convertView.getTag();		
		}
		
		// The unread marker is hidden on every bind, whatever a reused row showed before.
		viewHolder.unreadView.setVisibility(View.GONE);
		
		// Line breaks are removed, so "a\nb" is shown as "ab"; a null title is shown as empty.
		String title = info.title == null ? "" : info.title.replace("\n","");
		viewHolder.titleView.setText(title);
		viewHolder.titleView.getPaint().setFakeBoldText(false);

		viewHolder.contentView.setText(info.content);
		
		viewHolder.msgView.setText(info.msg);
		// msg must be non-null here, since equals is called on it; an empty msg hides the view.
		viewHolder.msgView.setVisibility(info.msg.equals("")?View.GONE:View.VISIBLE);

		// Text and listener are set only for a non-null kind; otherwise the whole kind area is
		// hidden below, so leftover text in a reused row stays out of sight.
		if(info.kind!=null){
			viewHolder.kindView.setText("#"+info.kind+"#");
			viewHolder.kindView.setOnClickListener(new FeedKindClickListener(this,info));
		}
		viewHolder.kindAreaView.setVisibility(info.kind!=null?View.VISIBLE:View.GONE);
		
		
		FeedDetailClickListener cl = new FeedDetailClickListener(info,viewHolder);
		
		viewHolder.titleView.setOnClickListener(cl);
		convertView.setOnClickListener(cl);

		FeedUserClickListener tl = new FeedUserClickListener(this,info);
		viewHolder.nameView.setOnClickListener(tl);
		viewHolder.avatar.setOnClickListener(tl);
		
		viewHolder.timeView.setText(""+TimeUtil.formatTime(info.saveTime*1000L));
		if(info.readed){			
			// The listener is an inner class of UserFeedsActivity, created on the cast Context, so
			// read items need the adapter to be built with that activity.
			viewHolder.timeView.setOnClickListener(((UserFeedsActivity)this.context).new TimeClickListener(info));
		}
		else{
			viewHolder.timeView.setOnClickListener(null);
			// setClickable(false) must come after clearing the listener, because
			// setOnClickListener makes the view clickable even when given null.
			viewHolder.timeView.setClickable(false);
		}
		
		viewHolder.nameView.setText(info.userName);
	
		if(info.avatarDrawable!=null){			
			viewHolder.avatar.setBackgroundDrawable(info.avatarDrawable);
		}
		else{
			// Clearing the background keeps a reused row from showing the previous user's avatar.
			viewHolder.avatar.setBackgroundDrawable(null);
		}
		
		// A null address or the literal text "null" becomes a fixed placeholder, written back to
		// the item so later binds and clicks see it too.
		info.locAddr = info.locAddr==null||info.locAddr.equals("null")?"未知地址":info.locAddr;
		viewHolder.locAddrView.setText(""+info.locAddr);
		
		// cs is normalised to empty on the item itself, so both the label and the click handler
		// never get null.
		info.cs = info.cs==null?"":info.cs;
		viewHolder.csView.setText("-传送门："+info.cs);
		
		// Tips start hidden and are shown only when non-empty and not the text "null" in any case.
		viewHolder.tipsView.setVisibility(View.GONE);
		if(info.tips!=null&&info.tips.length()>0&&!info.tips.equalsIgnoreCase("null")){
			viewHolder.tipsView.setText(info.tips);
			viewHolder.tipsView.setVisibility(View.VISIBLE);
		}
		// When needTypeset is set, content and msg must be CommTextView, or these casts throw.
		if(info.needTypeset){
			((CommTextView)viewHolder.contentView).refreshTypesetting();
			((CommTextView)viewHolder.msgView).refreshTypesetting();
		}
		
		return convertView;
	}
	
	private class FeedDetailViewHolder {	
		ImageView avatar = null;
		TextView nameView = null;
		
		TextView tipsView=null;
	
		TextView titleView = null;
		TextView contentView = null;
		
		TextView kindView = null;
		
		View kindAreaView=null;
		
		TextView msgView = null;
		
		TextView locAddrView = null;
		
		TextView timeView = null;
		View unreadView = null;
		
		TextView csView=null;
	}

	/**
	 * Captures one item and the holder of the row it was bound to; the holder supplies the cs
	 * TextView handed to PortalManager.parse.
	 */
	public class FeedDetailClickListener implements View.OnClickListener{

		FeedItem feed=null;
		FeedDetailViewHolder holder=null;
		
		public FeedDetailClickListener(FeedItem feed,FeedDetailViewHolder holder){
			
			this.feed = feed;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {
			
			if(feed==null||holder==null){
				return;
			}
			
			// PortalManager is set up lazily on the first click, using the adapter's Context.
			if(PortalManager.instance==null){
				PortalManager.init(context);				
			}
			
			// Real newlines become the two characters backslash and n before parsing; the item
			// keeps the escaped form, so a second click finds nothing left to replace.
			feed.cs = feed.cs==null?"":feed.cs.replace("\n", "\\n");
			PortalEntry entry = PortalManager.instance.parse(holder.csView, feed.cs);
			if(entry==null){
				Toast.makeText(context, "未知的传送门", Toast.LENGTH_SHORT).show();
			}
			else{
				
				// A null Intent means the parsed entry gave no target to launch.
				Intent it = entry.buildIntent();
				if(it!=null){
					context.startActivity(it);
				}
				else{
					Toast.makeText(context, "无法打开传送门", Toast.LENGTH_SHORT).show();
				}
			}	
		}
	}
}
