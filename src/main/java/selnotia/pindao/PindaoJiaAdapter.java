/*
 * Binds a list of PindaoItem to pindao_jia_item rows and recycles views through a ViewHolder
 * stored as the row tag. Each item's flags decide which of the location, follower count,
 * description and tips areas are visible. The follow area gets a click listener that depends on
 * the hosting Context: if it implements OnJiaClickListener, the listener receives the item;
 * otherwise it receives the position. The adapter keeps the caller's list reference, so later
 * changes to that list show once the host calls notifyDataSetChanged.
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
import selnotia.log.StringUtil;

import java.util.ArrayList;

public class PindaoJiaAdapter extends BaseAdapter {
	public static String TAG = "PindaoJiaAdapter-TAG";
	/**
	 * Set by the three-argument constructor or setFollowStore. It is protected so the subclass and
	 * code given this adapter can reach it.
	 */
	protected PindaoInfoCacher followStore = null;
	protected boolean clickable = false;

	protected Context context;
	protected ArrayList<PindaoItem> items;
	protected LayoutInflater inflater;
	public PindaoJiaAdapter(Context context, ArrayList<PindaoItem> pindaoItemList) {
		this.context = context;
		this.items = pindaoItemList;
		inflater = LayoutInflater.from(this.context);
	}

	public PindaoJiaAdapter(Context context, ArrayList<PindaoItem> pindaoItemList, PindaoInfoCacher followStore) {
		this.context = context;
		this.items = pindaoItemList;
		inflater = LayoutInflater.from(this.context);
		setFollowStore(followStore);
	}

	public void setFollowStore(PindaoInfoCacher followStore) {
		this.followStore = followStore;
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
		PindaoItem item = items.get(pos);
		ViewHolder holder;
		// Every view below is set again on each bind, so a recycled row shows none of the previous
		// item's state.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pindao_jia_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.jiaIcon = (ImageView) convertView.findViewById(R.id.jia);
			holder.jiaArea = convertView.findViewById(R.id.jia_area);
			holder.jiaNumArea = convertView.findViewById(R.id.jia_num_area);
			holder.locArea = convertView.findViewById(R.id.loc_area);
			holder.jiaIcon = (ImageView) convertView.findViewById(R.id.jia);
			holder.jiaNum = (TextView) convertView.findViewById(R.id.jia_num);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.tips = (TextView) convertView.findViewById(R.id.tips);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText("" + item.title);

		if (item != null && item.logo != null) {
			holder.logo.setBackgroundDrawable(item.logo);
		} else {
			holder.logo.setBackgroundDrawable(null);
		}

		// The description takes priority. An item with showDesc true hides both the location and
		// the follower count and shows desc. An item with showDistance true and showDesc false
		// shows the location.
		if (item.showDistance && !item.showDesc)
			holder.locArea.setVisibility(View.VISIBLE);
		else
			holder.locArea.setVisibility(View.GONE);

		if (!item.showDesc && item.showUserNum) {
			holder.jiaNumArea.setVisibility(View.VISIBLE);
		} else {
			holder.jiaNumArea.setVisibility(View.GONE);
		}

			holder.distance.setText(StringUtil.formatDistance(item.distance));

		// Tips are shown only for items not yet followed.
		if (item.tips != null && !item.followed) {
			holder.tips.setText(item.tips);
			holder.tips.setVisibility(View.VISIBLE);
		} else {
			holder.tips.setVisibility(View.GONE);
		}

		// Guarded so that a row lacking the desc view is skipped rather than failing.
		if (holder.desc != null) {
			holder.desc.setText(item.desc == null ? "" : "" + item.desc);

			if (item.showDesc)
				holder.desc.setVisibility(View.VISIBLE);
			else
				holder.desc.setVisibility(View.GONE);
		}

		// The follower count always gets text, even when its area is hidden.
		holder.jiaNum.setText(item.userNum + "人关注");

		// A new listener is created on every bind, so it always carries the current item or
		// position of a recycled row.
		if (context instanceof OnJiaClickListener) {
			holder.jiaArea.setOnClickListener(new JiaAreaClickListener(this, item));
		} else {
			holder.jiaArea.setOnClickListener(new JiaToggleClickListener(this, pos));
		}

		// The follow icon changes between the selected image and the selector by the item's
		// followed flag.
		if (item.followed) {
			holder.jiaIcon.setBackgroundResource(R.drawable.home_funcion_selected);
		} else {
			holder.jiaIcon.setBackgroundResource(R.drawable.jia_selector);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView logo = null;
		View jiaArea = null;
		ImageView jiaIcon = null;
		View locArea = null;
		TextView title = null;
		TextView jiaNum = null;
		View jiaNumArea = null;
		TextView distance = null;

		TextView desc = null;

		TextView tips = null;
	}

	/**
	 * Implemented by the hosting Context to receive follow-area taps with the tapped item.
	 */
	public interface OnJiaClickListener {
		void onJiaClick(PindaoItem item);
	}
}
