/*
 * Binds a list of PindaoItem entries to grid cells a third of the screen wide, each showing a
 * logo, title, description and follower count. The constructor reads the screen width once.
 * getView inflates a cell only when no recycled view is given, sizes it from that width and keeps
 * its child views in a holder stored as the view tag, so recycled cells skip the lookups. Cells
 * here are 40 pixels taller than they are wide.
 */
package selnotia.koudaits;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import selnotia.store.PrefStore;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;

public class PindaoTjAdapter extends BaseAdapter {

	public String logTag = "BbsKindAdapter-TAG";
	private List<PindaoItem> items;

	Context context = null;
	String udid = null;

	int selectedPos = 0;
	private LayoutInflater inflater;

	int screenWidth;

	public PindaoTjAdapter(Context context, List<PindaoItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);

		PrefStore ss = new PrefStore(context);
		udid = ss.getValue("ibg_udid");
		// The context must be an Activity, or this cast throws ClassCastException.
		screenWidth = DisplayUtil.getScreenWidth((Activity) context);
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

	/**
	 * Forces v to an s by s square. When v has no params, new RelativeLayout params are made;
	 * otherwise the existing ones are edited in place, and they must be RelativeLayout params or
	 * the cast fails. A null v is only logged.
	 */
	void sizeImageArea(View v, int s) {
		if (v != null) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			if (params == null)
				params = new RelativeLayout.LayoutParams(s, s);
			else {
				params.width = s;
				params.height = s;
			}
			v.setLayoutParams(params);
		} else
			Logger.log(logTag, "imgArea:" + v);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final TjViewHolder holder;
		// pos must lie within items, or get throws IndexOutOfBoundsException.
		final PindaoItem info = items.get(pos);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pindao_tj_item, null);
			holder = new TjViewHolder();

			// With a screen width of 720, each cell is 240 wide and 280 tall.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					screenWidth / 3, screenWidth / 3 + 40));
			convertView.setPadding(6, 6, 6, 6);

			View imgArea = convertView.findViewById(R.id.img_area);
			// The square image area is 12 pixels narrower than the cell, matching the 6-pixel
			// padding on each side, so a width of 720 gives 228.
			sizeImageArea(imgArea, screenWidth / 3 - 12);

			holder.logo = (ImageView) convertView.findViewById(R.id.logo);

			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.joinNum = (TextView) convertView.findViewById(R.id.join_num);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (TjViewHolder) convertView.getTag();
		}

		Logger.log(logTag, "info-logo:" + info.image);

		// With both logos null, the background is cleared.
		if (info.image != null) {
			holder.logo.setBackgroundDrawable(info.image);
		} else if (info.defaultImage != null) {
			holder.logo.setBackgroundDrawable(info.defaultImage);
		} else {
			holder.logo.setBackgroundDrawable(null);
		}

		// The "" + prefix shows a null title as the text "null"; a null description shows empty.
		holder.title.setText("" + info.kind);
		holder.desc.setText(info.desc == null ? "" : "" + info.desc);

		holder.joinNum.setText(info.joinNum + "人关注");

		return convertView;
	}

	private class TjViewHolder {
		ImageView logo = null;
		TextView title = null;
		TextView subtitle = null;
		TextView desc = null;
		TextView joinNum = null;
	}
}
