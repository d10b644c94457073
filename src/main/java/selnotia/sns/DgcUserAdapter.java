/*
 * Fills a list with one row per VisitorItem, showing its name, avatar, last-online time and
 * distance. getView inflates the row layout only when the list offers no recycled view. It keeps
 * the four child views in a holder stored as the row's tag. On reuse it takes the holder back from
 * the tag and rebinds every field, so no value from the previous item stays on screen.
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
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.pindao.VisitorItem;

import java.util.ArrayList;
import java.util.List;

public class DgcUserAdapter extends BaseAdapter {

	public String tag = "DGCUserAdapter-TAG";

	protected Context context = null;
	protected ArrayList<VisitorItem> users;
	protected LayoutInflater  inflater;
	
	public DgcUserAdapter(Context context, List<VisitorItem> nearMsgs){
        this.context = context;
		// The list is cast to ArrayList, so the caller must pass an ArrayList. Any other List
		// implementation makes this cast throw ClassCastException.
		this.users = (ArrayList)nearMsgs;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// users must not be null, since size() is called without a check.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so ids are not tied to a visitor and shift when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;  
		DgcUserViewHolder viewHolder = null;  
		
		VisitorItem item = users.get(position);  

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.dgc_nearby_user_item, null);  
            viewHolder = new DgcUserViewHolder();  
            viewHolder.nameView   = (TextView)rowView.findViewById(R.id.name);  
            viewHolder.tipsView   = (TextView)rowView.findViewById(R.id.tips);  
            viewHolder.infoView   = (TextView)rowView.findViewById(R.id.info);  
            viewHolder.avatarView   = (ImageView)rowView.findViewById(R.id.touxiang);  
            // The holder rides on the row so a recycled row skips the four findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView; 
            viewHolder = (DgcUserViewHolder)rowView.getTag();
        }
        
        // updateTime is in seconds; the long literal keeps the product in long, so 1500000000 s
        // becomes 1500000000000 ms.
        viewHolder.infoView.setText("最近在线:" + TimeUtil.formatTime(item.updateTime*1000L));
        viewHolder.avatarView.setBackgroundDrawable(item.avatar);
        viewHolder.nameView.setText(item.name);
        // The (int) cast narrows the distance before StringUtil formats it for display.
        viewHolder.tipsView.setText(StringUtil.formatDistance((int)item.distance));

		return rowView;
	}
	
	
	
	
	private class DgcUserViewHolder{
		ImageView avatarView = null;
		TextView nameView = null;
		TextView infoView = null;
		TextView tipsView = null;
	}
}
