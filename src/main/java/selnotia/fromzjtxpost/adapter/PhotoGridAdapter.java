/*
 * Shows every photo from a list in a grid. Each thumbnail is decoded at full size from a file
 * named by PhotoInfo.fileName in the ibg_zjtx folder of external storage. A cell's check button
 * shows photos_right_top2 when AppCache.selectedPhotos has an entry for the photo's path, and
 * photos_right_top1 otherwise, including when that map is null. getCount and getItem go through
 * getItems, so they follow whatever list setItems last stored.
 */
package selnotia.fromzjtxpost.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.koudaits.R;

import java.util.List;

/**
 * 所有图片的适配器
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoInfo> items;
	/**
	 * Holds the bitmap decoded by the latest getView call and is replaced on each call.
	 */
	public Bitmap lastBitmap;

	public PhotoGridAdapter(Context context, List<PhotoInfo> list) {

		this.context = context;
		this.items = list;
	}

	public List<PhotoInfo> getItems() {
		return items;
	}

	public void setItems(List<PhotoInfo> items) {
		this.items = items;
	}

	public int getCount() {
		return getItems().size();
	}

	public Object getItem(int position) {
		return getItems().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) context;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gridview_item, null);
		}
		// A new holder is made on every bind and stored as the view's tag at the end. Its selected
		// flag mirrors the button image chosen below.
		PhotoViewHolder holder = new PhotoViewHolder();
		holder.selected = false;
		holder.checkButton = (ImageButton) convertView
				.findViewById(R.id.gridview_imgbtn);
		if (AppCache.selectedPhotos != null) {
			if (AppCache.selectedPhotos.get(items.get(position).path) != null) {
				holder.checkButton.setBackgroundDrawable(activity
						.getResources().getDrawable(
								R.drawable.photos_right_top2));
				holder.selected = true;
			} else {
				holder.checkButton.setBackgroundDrawable(activity
						.getResources().getDrawable(
								R.drawable.photos_right_top1));
				holder.selected = false;
			}
		} else {
			holder.checkButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.photos_right_top1));
			holder.selected = false;
		}
		holder.thumbnail = (ImageView) convertView
				.findViewById(R.id.gridview_imgview);
		String fileName = items.get(position).fileName;
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, and
		// setImageBitmap(null) then clears the cell's image.
		lastBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getPath()
				+ "/ibg_zjtx/"
				+ fileName);
		holder.thumbnail.setImageBitmap(lastBitmap);
		// FIT_XY stretches the bitmap to the cell, ignoring its aspect ratio.
		holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		convertView.setTag(holder);
		return convertView;
	}

	public class PhotoViewHolder {
		public ImageView thumbnail;
		public ImageButton checkButton;
		public boolean selected;
	}
}
