/*
 * Draws a grid of picture thumbnails. Entries that are file paths are decoded to 88×88 images, and
 * the others show the add icon. Each cell's overlay follows AppCache: a finished upload shows the
 * image button and is recorded in loadedUrls, while an upload in progress shows a spinner.
 * loadedUrls is created only by setItems, so setItems must run before any uploaded entry is drawn.
 */
package selnotia.fromzjtxpost.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.util.ImageUtil;
import selnotia.koudaits.R;
import selnotia.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private LayoutInflater inflater;
	/**
	 * Paths seen as uploaded while drawing, each used as both key and value. Each setItems call
	 * replaces it with an empty map.
	 */
	public Map<String, String> loadedUrls;

	public ImageGridAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(List<String> items) {
		this.items = items;
		loadedUrls = new HashMap<>();
	}

	public List<String> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return getItems() != null ? getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
		}
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.gridview_imgview);
		// entries containing a path separator are local image files, the rest show the "add" icon
		if (items.get(position).indexOf("/") >= 0) {
			Bitmap bm0 = null;
			bm0 = BitmapUtil
					.decodeFile(items.get(position), 88, 88, BitmapUtil.ScaleMode.FIT);
			Bitmap bm1 = ImageUtil
					.scaleBitmap(bm0, 88, 88);
			bm0.recycle();
			iv.setImageBitmap(bm1);
		} else {
			Bitmap bm0 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.add_ico);
			Bitmap bm1 = ImageUtil
					.scaleBitmap(bm0, 88,
							88);
			bm0.recycle();
			iv.setImageBitmap(bm1);

		}
		ImageButton imgBtn = (ImageButton) convertView
				.findViewById(R.id.gridview_imgbtn);
		// The button is hidden first because the view may be recycled from a cell that showed it.
		// Only the uploaded branch turns it back on.
		imgBtn.setVisibility(View.GONE);
		ProgressBar pb = (ProgressBar) convertView
				.findViewById(R.id.gridview_imgbtn2);

		if (AppCache.uploadedImages.get(items.get(position)) != null) {
			loadedUrls.put(items.get(position), items.get(position));
			Log.e("imageUrl2--imageUrl2--imageUrl2",loadedUrls.size()+"");
			imgBtn.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		} else if (AppCache.uploadingImages != null
				&& AppCache.uploadingImages.get(items.get(position)) != null
				&& AppCache.uploadedImages.get(items.get(position)) == null) {
			// The path is in AppCache.uploadingImages and not yet in uploadedImages.
			pb.setVisibility(View.VISIBLE);
			imgBtn.setVisibility(View.GONE);
		} else if (items.size() == position + 1) {
			pb.setVisibility(View.GONE);
			imgBtn.setVisibility(View.GONE);
		} else {
			// Other cells only hide the spinner; the button is still GONE from the reset above.
			pb.setVisibility(View.GONE);
		}
		return convertView;

	}
}
