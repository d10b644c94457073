/*
 * Shows a list of PindaoInfo2 in pindao_select_item rows with each entry's title and icon. Every
 * bind logs the position and entry and inflates a fresh row.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;

public class PindaoSelectAdapter extends BaseAdapter {
	public static String TAG = "PindaoSelectAdapter-TAG";
	/**
	 * Not read or set anywhere in this class.
	 */
	protected PindaoInfoCacher actionHandler = null;

	protected Context context;
	protected ArrayList<PindaoInfo2> items;
	protected LayoutInflater inflater;
	public PindaoSelectAdapter(Context context, ArrayList<PindaoInfo2> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PindaoInfo2 item = items.get(pos);

		// The log guards the title read against a null entry, but the setText below still
		// dereferences item.
		Logger.log(TAG, "info-pos:" + pos + " info:" + item
				+ " title:" + (item != null ? item.title : "null"));

		convertView = inflater.inflate(R.layout.pindao_select_item, null);

		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.logo = (ImageView) convertView.findViewById(R.id.logo);

		convertView.setTag(holder);

		holder.title.setText("" + item.title);

		// Entries without an icon get the chanel_picture_nature drawable.
		if (item.icon != null) {
			holder.logo.setBackgroundDrawable(item.icon);
		} else {
			holder.logo.setBackgroundResource(R.drawable.chanel_picture_nature);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView logo = null;
		TextView title = null;
	}
}
