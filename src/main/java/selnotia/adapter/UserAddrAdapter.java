/*
 * Lists a user's saved addresses, with a radio button marking the selected one and a delete icon.
 * Rows are recycled through a holder kept in the tag. Each bind sets the checked state from
 * AddressItem.isSelected and attaches new delete and select listeners that hold this adapter and
 * the row's position.
 */
package selnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import selnotia.basic.UserAddrListActivity;
import selnotia.koudaits.R;

import java.util.List;

public class UserAddrAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	
	private List<AddressItem> addrs = null;
	
	UserAddrListActivity activity = null;
	
	/**
	 * The context must be a UserAddrListActivity, or the cast fails when the adapter is built.
	 */
	public UserAddrAdapter(Context context,List<AddressItem> addrs){
		this.addrs = addrs;
		inflater = LayoutInflater.from(context);
		activity = (UserAddrListActivity)context;
	}
	
	@Override
	public int getCount() {
		return addrs.size();
	}

	@Override
	public Object getItem(int position) {
		return addrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressItem addr = addrs.get(position);
		UserAddrViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.user_addr_item, null);
			holder = new UserAddrViewHolder();
			holder.selectButton = (RadioButton)convertView.findViewById(R.id.select_btn);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.phoneView = (TextView)convertView.findViewById(R.id.phone);
			holder.addressView = (TextView)convertView.findViewById(R.id.address);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		}
		// Taken from the tag even right after creation, so new and recycled rows share one bind
		// path.
		holder = (UserAddrViewHolder)convertView.getTag();
		holder.selectButton.setChecked(addr.isSelected());
		// Each field is shown after a fixed label for name, phone and address.
		holder.nameView.setText("称呼:"+addr.getName());
		holder.phoneView.setText("电话:"+addr.getPhone());
		holder.addressView.setText("地址:"+addr.getAddress());
		// Listeners are replaced on each bind because the position they carry changes when a row
		// is recycled.
		holder.deleteButton.setOnClickListener(new DeleteAddrListener(this, position));
		holder.selectButton.setOnClickListener(new SelectAddrListener(this, position));
		return convertView;
	}
	
	private class UserAddrViewHolder{
		TextView nameView;
		TextView phoneView;
		TextView addressView;
		ImageView deleteButton;
		RadioButton selectButton = null;
	}

}
