/*
 * Binds shop entries to list rows that show the name, formatted distance, address and phone, along
 * with call and map buttons. Rows are recycled through a holder that is created only when a row is
 * first inflated and is then stored as the view's tag.
 */
package selnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.basic.ShopListActivity;
import selnotia.koudaits.R;
import selnotia.log.StringUtil;

import java.util.List;

/**
 * 商家列表
 */
public class ShopListAdapter extends BaseAdapter{
	
	Context context;
	
    private LayoutInflater inflater;
    
	private List<ShopItem> shops;

	/**
	 * The inflater is taken from the context once and reused for every row.
	 */
	public ShopListAdapter(Context context, List<ShopItem> shops) {
		this.context = context;
		this.shops = shops;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ShopViewHolder viewHolder = null;
        // Views are looked up only for a newly inflated row. A recycled row gets its holder back
        // from the tag, so every row must come from this same layout.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.baidu_shops_item, null);
            viewHolder = new ShopViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.shop_name);
            viewHolder.nameView.getPaint();
            viewHolder.distanceView = (TextView) convertView.findViewById(R.id.DistanceText);
    		viewHolder.addressView = (TextView) convertView.findViewById(R.id.shop_addr);
    		viewHolder.phoneView = (TextView) convertView.findViewById(R.id.shop_phone);
            viewHolder.mapButton = convertView.findViewById(R.id.view_map);
            viewHolder.callButton = convertView.findViewById(R.id.take_phone);
            
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ShopViewHolder)convertView.getTag();
        }
        final ShopItem item = shops.get(position);
		viewHolder.nameView.setText(shops.get(position).getName());
		// StringUtil.formatDistance turns the raw distance into display text, and the address gets
		// an @ prefix.
		viewHolder.distanceView.setText(StringUtil.formatDistance(shops.get(position).getDistance()));
		viewHolder.addressView.setText("@"+shops.get(position).getAddress());
		// The phone view may be absent from the layout; findViewById then returned null and the
		// phone is not shown.
		if(viewHolder.phoneView != null ){
			viewHolder.phoneView.setText("电话："+shops.get(position).getPhone());
		}
		// Listeners are replaced on each bind so a recycled row acts on the current shop. Both
		// listeners are inner classes of ShopListActivity, so the context must be that activity.
		viewHolder.callButton.setOnClickListener(((ShopListActivity)context).new CallClickListener(shops.get(position)));
		viewHolder.mapButton.setOnClickListener(((ShopListActivity)context).new MapClickListener(shops.get(position)));

		return convertView;
	}
	
	private class ShopViewHolder{
		TextView nameView;
		TextView distanceView;
		TextView addressView;
		TextView phoneView;
		View callButton;
		View mapButton;
	}

}
