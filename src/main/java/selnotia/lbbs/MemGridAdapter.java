/*
 * Grid adapter with one cell per visitor, showing an avatar in a square area sized to imageWidth,
 * the visitor's name and a tip line. The tip is the visit time inside the three visitor screens
 * and the distance elsewhere. DtListAdapter builds one for each group's grid, and the news-number
 * view is always hidden.
 */
package selnotia.lbbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.koudaits.R;
import selnotia.pindao.VisitorItem;

import java.util.ArrayList;
import java.util.List;

public class MemGridAdapter extends BaseAdapter {
	public String logTag = "LbbsMainMemAdapter-TAG";

	protected Context context;
	protected ArrayList<VisitorItem> items;
	protected LayoutInflater inflater;

	/**
	 * A size in pixels used as both the width and the height of the avatar area.
	 */
	int imageWidth = 0;

	/**
	 * Existing params are reused when present, otherwise new RelativeLayout params are made; the
	 * cast needs the area's parent to be a RelativeLayout. A null area is only logged.
	 */
	void setImageAreaSize(View imgArea, int imgWidth) {
		if (imgArea != null) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgArea.getLayoutParams();
			if (param == null) {
				param = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
			} else {
				param.width = imgWidth;
				param.height = imgWidth;
			}
			imgArea.setLayoutParams(param);
		} else {
			Logger.log(logTag, "imgArea:" + imgArea);
		}
	}

	public MemGridAdapter(Context context, List<VisitorItem> visitors, int imageWidth) {
		super();
		this.context = context;
		// visitors must be an ArrayList, or this cast throws ClassCastException. It must also be
		// non-null, because getCount calls size().
		this.items = (ArrayList<VisitorItem>) visitors;
		this.inflater = LayoutInflater.from(context);

		this.imageWidth = imageWidth;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int item) {
		return items.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemViewHolder memHolder = null;
		VisitorItem visitor = items.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pindao_main_user_grid_item, null);
			memHolder = new MemViewHolder();
			memHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			memHolder.innerTipsView = (TextView) convertView.findViewById(R.id.inner_tips);
			memHolder.newsNumView = (TextView) convertView.findViewById(R.id.news_num);
			memHolder.imageArea = convertView.findViewById(R.id.img_area);
			memHolder.imageView = (ImageView) convertView.findViewById(R.id.img);

			// Sizing happens only when a cell is first inflated, because a recycled cell already
			// has it and imageWidth is fixed for each adapter.
			setImageAreaSize(memHolder.imageArea, imageWidth);

			convertView.setTag(memHolder);
		} else {
			memHolder = (MemViewHolder) convertView.getTag();
		}

		memHolder.newsNumView.setVisibility(View.GONE);

		// In the three visitor screens the tip is the visit time; visitor.saveTime is in seconds and
		// multiplied by 1000 for milliseconds. Elsewhere visitor.distance is shown as a distance,
		// truncated to int.
		if (context instanceof LbbsMainVisitorsActivity
				|| context instanceof LbbsUserHomeVisitorsActivity || context instanceof LbbsPostVisitorsActivity) {
			memHolder.innerTipsView.setText(TimeUtil.formatTime(visitor.saveTime * 1000L));
		} else {
			memHolder.innerTipsView.setText(StringUtil.formatDistance((int) visitor.distance));
		}

		// The avatar is set even when it is null, which clears a recycled cell's previous image.
		memHolder.imageView.setBackgroundDrawable(visitor.avatar);

		memHolder.titleView.setText(visitor.name);

		return convertView;
	}

	/**
	 * Caches the cell's child views so a recycled cell skips findViewById.
	 */
	private class MemViewHolder {
		TextView titleView = null;
		TextView innerTipsView = null;
		TextView newsNumView = null;
		ImageView imageView = null;
		View imageArea = null;
	}

}
