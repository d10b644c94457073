/*
 * Lists messages from shops. Each row shows the shop name, the text in full-width parentheses, the
 * save time in square brackets, and an icon. Rows are recycled through a holder that is set as the
 * tag when a view is first inflated.
 */
package selnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.List;

public class ShopMessageAdapter extends BaseAdapter {

	private List<ShopMsg> items;
	
	private LayoutInflater inflater;
	
	public ShopMessageAdapter(Context context,List<ShopMsg> items){
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		ShopMsg msg = items.get(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.msg_shop_item, null);
			ShopMessageViewHolder holder = new ShopMessageViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.user_name);
			holder.contentView = (TextView)convertView.findViewById(R.id.msg);
			holder.timeView = (TextView)convertView.findViewById(R.id.msg_time);
			holder.avatar = (ImageView)convertView.findViewById(R.id.touxiang);
			convertView.setTag(holder);
		}
		// Read back for both new and recycled rows, so the bind below runs the same way in either
		// case.
		ShopMessageViewHolder holder = (ShopMessageViewHolder)convertView.getTag();
		
		holder.nameView.setText(msg.getShopName());
		// For example, text abc and time t show as （abc） and [t]. A null value appears as the word
		// null through string concatenation.
		holder.contentView.setText("（"+msg.getMsg()+"）");
		holder.timeView.setText("["+msg.getSaveTime()+"]");
		// The icon is cleared when missing, so a recycled row does not keep the previous shop's
		// icon.
		if(msg.getIcon() != null){
			holder.avatar.setImageDrawable(msg.getIcon());
		}else{
			holder.avatar.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	private class ShopMessageViewHolder{
		TextView nameView;
		TextView contentView;
		TextView timeView;
		ImageView avatar;
	}

}
