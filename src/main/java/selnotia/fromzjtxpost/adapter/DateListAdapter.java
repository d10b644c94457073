/*
 * Lists one row per distinct calendar day among the photos. Each row holds a GridView backed by a
 * DateGridAdapter for that day. Days keep first-seen order, deduplicated through seenDates, and
 * getDates rescans the photo list on every call, so photos added to the shared list later can add
 * new days at the end. The first bind of a day builds its grid adapter and stores it in
 * adaptersByDate. Later binds reuse it unless the list has grown past the size taken at
 * construction. Each row also gets a select-all button whose listener edits the shared selected
 * map and countText label.
 */
package selnotia.fromzjtxpost.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.koudaits.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按照日期将图片分组显示的适配器
 */
public class DateListAdapter extends BaseAdapter {
	private DateGridAdapter currentAdapter;
	private LayoutInflater inflater;
	private List<PhotoInfo> items;
	Context context;
	Map<String, String> selected;
	TextView countText;
	private List<String> dates;
	private Map<String, String> seenDates;
	private Map<String, String> loaded;
	private Map<String,DateGridAdapter> adaptersByDate;
	private int itemCount;

	/**
	 * selected belongs to the caller and is shared with every SelectAllClickListener. The label
	 * shows its size out of 9, for example "完成(3/9)" with three entries.
	 */
	public DateListAdapter(Context context, List<PhotoInfo> list,Map<String,String> selected,TextView countText) {

		this.context = context;
		this.items = list;
		this.inflater = LayoutInflater.from(context);
		seenDates = new HashMap<String, String>();
		dates = new ArrayList<String>();
		itemCount = items.size();
		Log.e("构造适配器", "构造适配器");
		for (PhotoInfo item : items) {
			String date = formatDate(item.time);
			if (null==seenDates.get(date)) {
				dates.add(formatDate(item.time));
				seenDates.put(formatDate(item.time),
						formatDate(item.time));
			}
		}
		this.selected = selected;
		this.countText = countText;
		countText.setText("完成(" + selected.size() + "/9)");
		//保存显示过的适配器
		adaptersByDate = new HashMap<String,DateGridAdapter>();
		
		loaded = new HashMap<String, String>();
	}
	
	/**
	 * Appends any day not yet seen and never removes one. Example: photos from two days plus a
	 * newly appended photo from a third day give a third entry at the end, unsorted.
	 */
	public List<String> getDates() {
		
		for (PhotoInfo item : items) {
			String date = formatDate(item.time);
			if (null == seenDates.get(date)) {
				dates.add(formatDate(item.time));
				seenDates.put(formatDate(item.time),
						formatDate(item.time));
			}
		}
		return dates;
	}

	@Override
	public int getCount() {
		// Counting calls getDates, which refreshes the days list before rows are bound.
		return getDates().size();
	}

	@Override
	public Object getItem(int position) {
		return getDates().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) context;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.photos_list_item, null);
		}
		TextView date = (TextView) convertView.findViewById(R.id.photos_date);
		// dates is read directly here. This relies on getCount having already run getDates, so
		// position is in range.
		date.setText(dates.get(position));
		TextView address = (TextView) convertView
				.findViewById(R.id.photos_address);
		address.setVisibility(View.GONE);
		GridView gridview = (GridView) convertView
				.findViewById(R.id.photos_gridvie);

		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 全选按钮设置点击事件
		Button selectAll = (Button) convertView.findViewById(R.id.btn_flag);
		// A new listener is attached on each bind, tied to this row's button and grid.
		selectAll.setOnClickListener(new SelectAllClickListener(this, selectAll, gridview));

		if (loaded.get(dates.get(position)) != null) {

			Log.e("比较：", itemCount+":"+items.size());
			// itemCount is set only in the constructor. Once the list has grown, every bind of an
			// already loaded day builds a new adapter.
			if (itemCount < items.size())
			{
				currentAdapter = new DateGridAdapter(context, items,
						dates.get(position));
				gridview.setAdapter(currentAdapter);
				adaptersByDate.put(dates.get(position), currentAdapter);
			} else {
				gridview.setAdapter(adaptersByDate.get(dates.get(position)));
			}
		} else {
			currentAdapter = new DateGridAdapter(context, items,
					dates.get(position));
			gridview.setAdapter(currentAdapter);
			adaptersByDate.put(dates.get(position), currentAdapter);
			loaded.put(dates.get(position), dates.get(position));
		}
		gridview.setTag(new HashMap<String, String>());

		// 点击事件
		gridview.setOnItemClickListener(new GridItemClickListener(this));

		return convertView;
	}

	/**
	 * 格式化时间日期显示
	 */
	public static String formatDate(long datetime) {
		// Uses the same pattern as DateGridAdapter.formatDate, so the day strings here match the
		// ones that adapter filters on.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date(datetime);
		return sf.format(date);
	}
}
