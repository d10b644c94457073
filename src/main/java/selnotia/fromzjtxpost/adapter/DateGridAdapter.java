/*
 * Shows in a grid the photos whose time falls on one calendar day, found by formatting each
 * PhotoInfo.time as a year-month-day string and comparing it with the date argument. The filtered
 * list is built once in the constructor, so later additions to the source list do not reach this
 * adapter. getView reuses a DateGridViewHolder per cell, resets it to unchecked with the ico_11
 * button image, and shows a downsampled thumbnail scaled to 120 by 120. SelectAllClickListener
 * later reads and updates these holders through each cell's tag.
 */
package selnotia.fromzjtxpost.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.log.BitmapUtil2;
import selnotia.koudaits.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某一天图片的适配器
 */
public class DateGridAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoInfo> allItems;
	private List<PhotoInfo> filteredItems;
	private Map<String,Bitmap> bitmapCache;
	
	private ArrayList<DateGridViewHolder> holders = new ArrayList<DateGridViewHolder>();
	
	/**
	 * date must equal formatDate's output exactly, since items are kept only on string equality.
	 */
	public DateGridAdapter(Context context,List<PhotoInfo> allList,String date){
		
		this.context=context;
		this.allItems=allList;
		filteredItems = new ArrayList<PhotoInfo>();
		
		for(PhotoInfo item:allList)
		{
			String formatedDateString = formatDate(item.time);
			if(formatedDateString.equals(date))
				filteredItems.add(item);
		}
		this.bitmapCache = new HashMap<String,Bitmap>();
	}
	
	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity=(Activity)context;
		DateGridViewHolder holder;
		// The views and holder are made only when a cell is first inflated. A recycled convertView
		// keeps its holder, which is then given this position's path, state and thumbnail.
		if(convertView==null){
			convertView=activity.getLayoutInflater().inflate(R.layout.gridview_item, null);
			holder = new DateGridViewHolder();
			holder.image=(ImageView)convertView.findViewById(R.id.gridview_imgview);
			holder.button=(ImageButton)convertView.findViewById(R.id.gridview_imgbtn);
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.image.setPadding(0,1,1,1);
			
			convertView.setTag(holder);
		}	
		else
		{
			holder=(DateGridViewHolder)convertView.getTag();
		}
		// Each bind starts the cell unchecked with the ico_11 image, whatever state the recycled
		// holder held before.
		holder.checked = false;
		holder.position = position;
		holder.path = filteredItems.get(position).path;
		holder.button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ico_11));
		
		// 按缩小后的尺寸解码缩略图
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder rounds the sample size down to a power of two, so 10 acts as 8. Example: a
		// 4000 by 3000 photo decodes at about 500 by 375 before the resize.
		options.inSampleSize = 10;
		
		Bitmap bitmap = BitmapFactory.decodeFile(filteredItems.get(position).path, options);
		bitmap = BitmapUtil2.resize(bitmap, 120, 120);
		Log.e("777777777777777", "777777777777777");
		holder.image.setImageBitmap(bitmap);
		
		return convertView;
	}
	
	/**
	 * 格式化时间日期显示
	 */
	public static String formatDate(long datetime){
		// The date is formatted in the default time zone, so day boundaries fall at local
		// midnight.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy年MM月dd日");
		Date date=new Date(datetime);
		return sf.format(date);
	}
	
	/**
	 * Per-cell state shared with SelectAllClickListener. path is the key it puts into or removes
	 * from the selected map.
	 */
	public class DateGridViewHolder
	{
		ImageView image;
		ImageButton button;
		boolean checked = false;
		String path;
		int position;

		DateGridViewHolder() {
		}
	}
}
