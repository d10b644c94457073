/*
 * List adapter over a reply's sub-replies. Each row shows the user name followed by a colon, the
 * content and the formatted time. Tapping the name goes through SubReplyUserClickListener for that
 * sub-reply.
 */
package selnotia.lbbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

/**
 * 一条回复下面的楼中楼回复：名字、内容、时间；点名字进他的主页。
 */
public class ReplySubAdapter extends BaseAdapter {
	Context context;
	List<SubReply> items;
	LayoutInflater inflater;

	public ReplySubAdapter(Context context, List<SubReply> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are then never called.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and their views are looked up again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lbbs_post_sub_reply_item, null);
		}
		// replyTime is in seconds and is multiplied by 1000 for formatTime; for example, 1500
		// becomes 1500000 ms.
		SubReply sr = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(sr.userName + ":");
		// A new listener is set each time, so a recycled row's name opens the current sub-reply's
		// user.
		name.setOnClickListener(new SubReplyUserClickListener(context, sr));
		((TextView) convertView.findViewById(R.id.content)).setText("" + sr.content);
		((TextView) convertView.findViewById(R.id.time)).setText(TimeUtil.formatTime(sr.replyTime * 1000L));
		return convertView;
	}
}
