/*
 * Binds a list of PhotoInfo to grid cells, each holding a thumbnail and a check button. The
 * button's look follows the shared selection map in AppGlobal.photoState, which is keyed by file
 * path. Each bind builds a fresh holder and fresh click listeners, tags the button and the image
 * with the photo, and stores the holder as the cell's tag, where PhotoClickListener and
 * SelectAllListener read it. The context must be an AddPhotosActivity, because getView casts it
 * and the listeners use its done button.
 */
package com.almefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import selnotia.koudaits.R;
import selnotia.fromzjtxpost.PhotoInfo;

import java.util.List;

public class PhotoGridAdapter2 extends BaseAdapter{

	private Context context;
	
	private List<PhotoInfo> photos;
	
	/**
	 * Holds the last bitmap decoded from storage by getView; each cache miss overwrites it.
	 */
	public Bitmap preview;
	
	
	
	/**
	 * @return the photos
	 */
	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	/**
	 * @param photos the photos to set
	 */
	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}

	public PhotoGridAdapter2(Context c,List<PhotoInfo> photos) {
		this.context = c;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return getPhotos().size();
	}

	@Override
	public Object getItem(int position) {
		return getPhotos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
	
		final AddPhotosActivity activity = (AddPhotosActivity)context;
		
		// A recycled cell keeps its views, but every holder field and listener is rebuilt below,
		// so no state from the previous photo carries over.
		if (convertView == null){
			convertView = activity.getLayoutInflater().
				inflate(R.layout.gridview_item, null);
		}
		final PhotoViewHolder holder = new PhotoViewHolder();
		holder.selected = false;
		holder.checkButton = (ImageButton)convertView.findViewById(R.id.gridview_imgbtn);
		PhotoInfo photo = photos.get(position);
		// Records the list index on the photo object itself, so anything reading the tag also
		// knows the cell's position.
		photo.position = position;
		holder.checkButton.setTag(photo);
		
		holder.checkButton.setOnClickListener(new PhotoClickListener(this,holder,activity));
		//-----------------------------------------------判断是否已经被选中
		if((null != AppGlobal.photoState.selectedPhotos) && (AppGlobal.photoState.selectedPhotos.size() >0)){
		    if(AppGlobal.photoState.selectedPhotos.get(photos.get(position).path) != null){
		        holder.checkButton.setBackgroundDrawable(
		            activity.getResources().getDrawable(R.drawable.photos_right_top2));
		        holder.selected = true;
		    }else{
		        holder.checkButton.setBackgroundDrawable(
		             activity.getResources().getDrawable(R.drawable.photos_right_top1));
		        holder.selected = false;
		    }
		}else{
			holder.checkButton.setBackgroundDrawable(
                    activity.getResources().getDrawable(R.drawable.photos_right_top1));
			holder.selected = false;
			
		}
		holder.photoView = (ImageView)convertView.findViewById(R.id.gridview_imgview);
		PhotoInfo photo2 = photos.get(position);
		photo2.position = position;
		holder.photoView.setTag(photo2);
		holder.photoView.setOnClickListener(new PhotoImageClickListener(this, activity, position));
		Bitmap bmp = AppGlobal.photoState.bitmapCache.get(photos.get(position).path);
		// A cached bitmap is scaled to 90 by 90 for the cell. On a miss the placeholder background
		// is set and the file is decoded by name from the ibg_zjtx folder on external storage.
		if(bmp != null){
		    bmp = scaleBitmap(bmp, 90.0, 90.0);
            holder.photoView.setImageBitmap(bmp);
        }else{
			String fileName = photos.get(position).fileName;
			holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.photoView.setBackgroundResource(R.drawable.pic_d);
			preview = StorageHelper.decodeSampledBitmap(Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/" +fileName);
			holder.photoView.setImageBitmap(preview);
		}
		
		convertView.setTag(holder);
		return convertView;
		
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept. For example, a 180 by 120
	 * bitmap gives factors 0.5 and 0.75 and a 90 by 90 result.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
	    // 获得图片的宽高. 
	    float width = bitmap.getWidth(); 
	    float height = bitmap.getHeight(); 
	     
	    // 计算缩放比例. 
	    float scaleWidth = ((float) newWidth)/width; 
	    float scaleHeight = ((float) newHeight)/height; 
	    // 取得想要缩放的matrix参数. 
	    Matrix matrix = new Matrix(); 
	    matrix.postScale(scaleWidth, scaleHeight);

	    // 得到新的图片. 
	    return Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, true); 
	}
	    
	public class PhotoViewHolder{
		public ImageButton checkButton;
		public ImageView photoView;
		public boolean selected;
	}
	
}
