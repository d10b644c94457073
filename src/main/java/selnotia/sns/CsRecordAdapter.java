/*
 * Adapts a list of CsEntry records to list rows, each showing the entry's text with clickable
 * links and its save time followed by a fixed suffix. Inflated rows are reused through a view
 * holder kept in the row's tag.
 */
package selnotia.sns;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.imgtext.CsEntry;
import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

public class CsRecordAdapter extends BaseAdapter {
	
	public String TAG="UserNetFriendAdapter-TAG";
	
	private LayoutInflater inflater;
	private List<CsEntry> csList;

	public CsRecordAdapter(Context c,List<CsEntry> list) {		
		this.csList = list;
		inflater = LayoutInflater.from(c);
	}

	public int getCount() {		
		
		// A null list counts as empty, so the list view asks for no rows.
		return csList!=null?csList.size():0;
	}

	public Object getItem(int position) {		
		return csList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CsEntry info = csList.get(position);
		CsViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_cs_item, null);
			
			viewHolder = new CsViewHolder();
			viewHolder.csView = (TextView) convertView.findViewById(R.id.cs);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			
			convertView.setTag(viewHolder);
		}		
		else {			
			viewHolder = (CsViewHolder) convertView.getTag();		
		}
		
		// Concatenating with "" turns a null csText into the text "null" instead of passing null
		// to setText.
		viewHolder.csView.setText(""+info.csText);
		viewHolder.csView.setMovementMethod(LinkMovementMethod.getInstance());
		// saveTime holds seconds; multiplying by 1000L as a long gives milliseconds without int
		// overflow, e.g. 1700000000 becomes 1700000000000.
		viewHolder.timeView.setText(TimeUtil.formatTime(info.saveTime*1000L) +"浏览");
		
		return convertView;
	}
	
	private class CsViewHolder {	
		
		TextView csView = null;		
		TextView timeView = null;
	}
}
