/*
 * Shows a list of KindItem in pindao_kind_item rows, each with the item's name and icon, recycling
 * views through a ViewHolder tag. A name that contains both "关注" and "话说" is drawn in red.
 */
package selnotia.pindao;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.ArrayList;

public class PindaoKindAdapter extends BaseAdapter {
	public static String TAG = "PindaoKindAdapter-TAG";

	private Context context;
	private ArrayList<KindItem> items;
	LayoutInflater inflater;

	public PindaoKindAdapter(Context context, ArrayList<KindItem> items) {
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
		KindItem item = items.get(pos);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pindao_kind_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText("" + item.name);
		// The else branch resets the opaque color 0xFF4C4948. Without it, a recycled row that once
		// showed a red name would stay red.
		if(item.name.indexOf("关注") >=0   &&  item.name.indexOf("话说") >=0   ){
			holder.title.setTextColor(Color.RED);
		}else{
			holder.title.setTextColor(0xFF4C4948);
		}
	

		// The background is cleared when there is no icon, so a recycled row does not keep the
		// previous icon.
		if (item != null && item.icon != null) {
			holder.logo.setBackgroundDrawable(item.icon);
		} else {
			holder.logo.setBackgroundDrawable(null);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView title = null;
		ImageView logo;
	}
}
