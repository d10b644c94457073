/*
 * Fills a list with system messages, one row per SysMsgItem. Each row shows the content, a
 * formatted time and an unread marker. getView builds a new row for every call and never reuses
 * convertView, so per-row state from earlier binds never carries over. Read and unread rows differ
 * in three ways: the unread marker, whether links in the text are made clickable, and whether the
 * time label gets a click listener.
 */
package selnotia.sns;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

/**
 * Read rows cast the context to UserSysMsgActivity to attach SysMsgClickListener, so the adapter
 * needs that activity as context.
 */
public class SysMsgAdapter extends BaseAdapter {

	public String tag = "UserNetFriendAdapter-TAG";
	
	Context context = null;
	private List<SysMsgItem> messages;  
	private LayoutInflater  inflater;
	
	public SysMsgAdapter(Context context, List<SysMsgItem> list){
		this.messages = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows, while getItem and getView still
		// require a non-null list.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;  
		SysMsgViewHolder viewHolder = null;  
		
		SysMsgItem curData = messages.get(position);  

        // A fresh inflate per call means a listener set on an earlier read row can't leak onto an
        // unread one.
        rowView = inflater.inflate(R.layout.user_sysmsg_item, null);  

        viewHolder = new SysMsgViewHolder();  
        viewHolder.msgText   = (TextView)rowView.findViewById(R.id.msg);  
        viewHolder.timeText = (TextView)rowView.findViewById(R.id.time);
        viewHolder.unreadView = rowView.findViewById(R.id.unread);
        rowView.setTag(viewHolder);
        
        // Read rows hide the marker and turn on every Linkify pattern; unread rows show the marker
        // and get plain text.
        viewHolder.unreadView.setVisibility(curData.read ? View.GONE : View.VISIBLE);
        viewHolder.msgText.setAutoLinkMask(curData.read ? Linkify.ALL : 0);
        viewHolder.msgText.setText(curData.content);
        // time is in seconds, and the long literal keeps the product in long.
        viewHolder.timeText.setText(""+TimeUtil.formatTime(curData.time*1000l));   
        if (curData.read) {
            // Only read rows get a listener, built as an inner-class instance of the activity for
            // this item.
            viewHolder.timeText.setOnClickListener(((UserSysMsgActivity) context).new SysMsgClickListener(curData));
        }

		return rowView;
	}
	
	
	private class SysMsgViewHolder{
		TextView msgText;
		TextView timeText;
        View unreadView = null;
	}
}
