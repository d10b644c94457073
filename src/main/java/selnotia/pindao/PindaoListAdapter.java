/*
 * getView inflates pindao_jia_item and fills the title, logo, description, tips and follower count
 * from each PindaoListItem. The follow area appears only when the row allows it and a follow store
 * was given, and its click goes to PindaoListJiaClickListener with that row's position.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import selnotia.koudaits.R;

/**
 * 频道列表（推荐、生活频道）：图标、名称、介绍、提示、关注人数；给了 followStore（PindaoInfoCacher）
 * 且 showJia 的行可以关注或取消关注。
 */
public class PindaoListAdapter extends BaseAdapter {
	public static String TAG = "PindaoListAdapter-TAG";
	/**
	 * Null when the adapter is built with the two-argument constructor; in that case no row shows
	 * the follow area.
	 */
	protected PindaoInfoCacher followStore = null;
	protected Context context;
	protected ArrayList<PindaoListItem> items;
	protected LayoutInflater inflater;

	public PindaoListAdapter(Context context, ArrayList<PindaoListItem> items) {
		this(context, items, null);
	}

	public PindaoListAdapter(Context context, ArrayList<PindaoListItem> items, PindaoInfoCacher followStore) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		setFollowStore(followStore);
	}

	/**
	 * The store can be set later; rows pick it up the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setFollowStore(PindaoInfoCacher followStore) {
		this.followStore = followStore;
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
		// The position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PindaoListItem item = items.get(position);
		View view = inflater.inflate(R.layout.pindao_jia_item, null);
		((TextView) view.findViewById(R.id.title)).setText("" + item.title);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		// A row with no icon yet shows the chanel_picture_new placeholder.
		if (item.icon != null)
			logo.setBackgroundDrawable(item.icon);
		else
			logo.setBackgroundResource(R.drawable.chanel_picture_new);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		// Concatenating with "" turns a null desc into the text null, but the next line hides the
		// view in that case.
		desc.setText("" + item.desc);
		desc.setVisibility(item.showDesc && item.desc != null ? View.VISIBLE : View.GONE);
		TextView tips = (TextView) view.findViewById(R.id.tips);
		tips.setText("" + item.tips);
		// A tip shows only when it is non-null and the row is not added yet; an added row hides
		// its tip.
		tips.setVisibility(item.tips != null && !item.added ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.jia_num)).setText(item.userNum + "人关注");
		// The location and eye views of the shared layout are always hidden in this list.
		view.findViewById(R.id.loc_area).setVisibility(View.GONE);
		view.findViewById(R.id.eye).setVisibility(View.GONE);
		View jiaArea = view.findViewById(R.id.jia_area);
		// Both conditions are needed: showJia on the row and a non-null followStore.
		if (item.showJia && followStore != null) {
			jiaArea.setVisibility(View.VISIBLE);
			jiaArea.setOnClickListener(new PindaoListJiaClickListener(this, position));
			// An added row shows home_funcion_selected, and any other row shows jia_selector.
			view.findViewById(R.id.jia).setBackgroundResource(item.added ? R.drawable.home_funcion_selected : R.drawable.jia_selector);
		} else {
			jiaArea.setVisibility(View.GONE);
			// Both the area and the jia view itself are hidden here.
			view.findViewById(R.id.jia).setVisibility(View.GONE);
		}
		return view;
	}
}
