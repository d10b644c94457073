/*
 * Binds FeedItem records to compact feed rows showing avatar, user name, title and save time,
 * reusing rows through a view holder kept in the tag. A row click parses the item's portal text
 * with PortalManager and launches the built Intent, showing a toast when parsing or building
 * fails. Read items need the Context to be a UserFeedsActivity, since their time listener is
 * created on that activity.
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

import java.util.List;

public class FeedItemAdapter extends BaseAdapter {
	
	public String TAG="UserNetFriendAdapter-TAG";
	
	private LayoutInflater inflater;
	private List<FeedItem> feeds;

	Context context=null;
	
	public FeedItemAdapter(Context c,List<FeedItem> feeds) {
		
		this.feeds = feeds;
		inflater = LayoutInflater.from(c);
		this.context = c;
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
		FeedItemViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dgc_feed_item, null);
			
			viewHolder = new FeedItemViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.touxiang);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			
			viewHolder.msgView = (TextView) convertView.findViewById(R.id.msg);

			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.unreadView = convertView.findViewById(R.id.unread);			
			
			// csView is never given text in this adapter; it is only handed to PortalManager.parse
			// when the row is clicked.
			viewHolder.csView = (TextView)convertView.findViewById(R.id.cs);
			
			convertView.setTag(viewHolder);
		}
		else {			
			viewHolder = (FeedItemViewHolder) convertView.getTag();		
		}
		
		viewHolder.unreadView.setVisibility(View.GONE);
		
		// The holder has no title view, so the title, with line breaks removed and null shown as
		// empty, goes into the msg view.
		String title = info.title == null ? "" : info.title.replace("\n","");
		viewHolder.msgView.setText(title);

		// A new listener per bind captures this row's item, so a reused row acts on the item it
		// currently shows.
		convertView.setOnClickListener(new FeedItemClickListener(info,viewHolder));
		
		// saveTime is in seconds; the long multiply turns it into milliseconds without int
		// overflow.
		viewHolder.timeView.setText(""+TimeUtil.formatTime(info.saveTime*1000L));
		if(info.readed){			
			viewHolder.timeView.setOnClickListener(((UserFeedsActivity)this.context).new TimeClickListener(info));
		}
		else{
			viewHolder.timeView.setOnClickListener(null);
			// Needed after clearing the listener, since setOnClickListener makes the view
			// clickable even for null.
			viewHolder.timeView.setClickable(false);
		}
		
		viewHolder.nameView.setText(info.userName);
	
		if(info.avatarDrawable!=null){			
			viewHolder.avatar.setBackgroundDrawable(info.avatarDrawable);
		}
		else{
			// Clearing the background stops a reused row from showing the previous user's avatar.
			viewHolder.avatar.setBackgroundDrawable(null);
		}
		
		return convertView;
	}
	
	private class FeedItemViewHolder {	
		ImageView avatar = null;
		TextView nameView = null;	
		TextView msgView = null;
		TextView timeView = null;
		View unreadView = null;
		
		TextView csView=null;
	}

	public class FeedItemClickListener implements View.OnClickListener{

		FeedItem feed=null;
		FeedItemViewHolder holder=null;
		
		public FeedItemClickListener(FeedItem feed,FeedItemViewHolder holder){
			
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
			
			// A null cs becomes empty; real newlines become the escape text backslash-n, and the
			// item keeps that escaped form for later clicks.
			feed.cs = feed.cs==null?"":feed.cs.replace("\n", "\\n");
			PortalEntry entry = PortalManager.instance.parse(holder.csView, feed.cs);
			if(entry==null){
				Toast.makeText(context, "未知的传送门", Toast.LENGTH_SHORT).show();
			}
			else{
				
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
