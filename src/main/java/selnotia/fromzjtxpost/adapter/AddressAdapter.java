/*
 * Shows AddressInfo entries as rows, each with a title and a check icon. getView picks the title
 * text and colour from the entry. It then marks the row whose name or address equals the
 * "selectAddress" value in AppCache.addressPrefs. A null list gives zero rows.
 */
package selnotia.fromzjtxpost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.fromzjtxpost.AddressInfo;
import selnotia.fromzjtxpost.AppCache;
import selnotia.koudaits.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private Context context;

	private List<AddressInfo> addresses;

	private LayoutInflater inflater;

	public AddressAdapter(Context context, List<AddressInfo> addresses) {
		this.context = context;
		this.addresses = addresses;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addresses != null ? addresses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressInfo info = addresses.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_select_addr_item, null);
		}
		// A fresh holder is filled on every call, even for a recycled view, and set as the tag, so
		// the tag always points at the entry just drawn.
		AddressViewHolder holder = new AddressViewHolder();
		holder.title = ((TextView) convertView
				.findViewById(R.id.select_address_title));
		holder.distance = ((TextView) convertView
				.findViewById(R.id.select_address_distance));
		holder.image = ((ImageView) convertView
				.findViewById(R.id.select_address_images));
		holder.address = info;
		// An entry with no usable name (null, the literal text "null", or blank) shows its address
		// instead. "不显示位置" is the only name drawn in blue.
		if ((info.name == null) || (info.name.equals("null"))
				|| (info.name.trim().equals(""))) {
			holder.title.setText(info.address);
			holder.title.setTextColor(this.context.getResources().getColor(
					R.color.select_black));
		}
		else if(info.name.equals("不显示位置"))
		{
			holder.title.setText(info.name);
			holder.title.setTextColor(this.context.getResources().getColor(
					R.color.select_blue));
		}
		else{
			holder.title.setText(info.name);
			holder.title.setTextColor(this.context.getResources().getColor(
					R.color.select_black));
		}
		// Matching either field lets the stored selection be a name or an address. For a stored
		// "X", a row named "X" or with address "X" gets the icon. Every other row has its
		// background cleared, so a recycled view loses an old mark.
		String address = AppCache.addressPrefs.get("selectAddress");
		if ((address != null)
				&& ((address.equals(info.name)) || (address.equals(info.address)))) {
			holder.image.setBackgroundDrawable(this.context.getResources()
					.getDrawable(R.drawable.sure_addr_ico));
		} else {
			holder.image.setBackgroundDrawable(null);
		}
		convertView.setTag(holder);
		return convertView;
	}

	public class AddressViewHolder {
		public ImageView image;
		public AddressInfo address;
		public TextView distance;
		public TextView title;

		public AddressViewHolder() {
		}
	}
}
