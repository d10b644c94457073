/*
 * List adapter for the channel picker. Each row shows a PindaoInfo2's icon and title, and the row
 * whose title matches the "selectPindao" entry in SelectPinDaoActivity.extraMap gets a check mark.
 * Rows reuse inflated views through a ViewHolder kept in each view's tag.
 */
package selnotia.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

import java.util.List;

public class PinDaoAdapter2 extends BaseAdapter {
	private Context context;
	private List<PindaoInfo2> items;

	/**
	 * Leaves the list, context and inflater null; getCount then returns 0, so no rows are
	 * requested.
	 */
	public PinDaoAdapter2() {

	}

	private LayoutInflater inflater;

	public PinDaoAdapter2(Context context, List<PindaoInfo2> list) {
		this.context = context;
		this.items = list;

		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty.
		return this.items != null ? this.items.size() : 0;
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PindaoInfo2 searchInfo = this.items.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.app_select_pindao_item, null);
			holder = new ViewHolder();
			holder.logo = convertView.findViewById(R.id.select_pindao_logo);
			holder.title = (TextView) convertView.findViewById(R.id.select_pindao_title);
			holder.image = (ImageView) convertView.findViewById(R.id.select_pindao_images);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (searchInfo.icon != null) {
			holder.logo.setBackgroundDrawable(searchInfo.icon);
		}
		
		if (searchInfo.title != null) {
			holder.title.setText(searchInfo.title + "");
		}
				
		// The selection is matched by title, not by id, so every row with the selected title is
		// marked. The else branch clears the mark from recycled rows.
		String curPindaoName = SelectPinDaoActivity.extraMap.get("selectPindao");
		if(curPindaoName!=null && curPindaoName.equals(searchInfo.title)) {
			holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sure_addr_ico));
		} else {
			holder.image.setBackgroundDrawable(null);
		}
		
		return convertView;
	}

	public class ViewHolder {
		public View logo;
		public TextView title;
		public ImageView image;
	}
}
