/*
 * Specializes the bitmap cache for images fetched at a fixed w x h: the size is sent in the
 * download URL, used as the decode target and built into the directory name img_<w>_<h>, so each
 * size keeps its own files. loadCutImage is plain loadImage.
 */
package selnotia.image;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.koudaits.R;

public class CutImageLoader extends BitmapCache {

	
	public CutImageLoader(Context context,int w,int h) {
		super(context);
		imageBaseUrl = context.getResources().getString(R.string.comm_cut_img_url);
		imageWidth = w;
		imageHeight = h;
		reqHeight = h;
		reqWidth = w;
		cacheDirName = "img_"+w+"_"+h;
		// The super constructor already cached this resource under rid:, so this returns that
		// bitmap rather than decoding it again at w x h.
		defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
	}

	public CutImageLoader(Context context,int w,int h, boolean bAddToRecycleList) {
		super(context,bAddToRecycleList);
		imageBaseUrl = context.getResources().getString(R.string.comm_cut_img_url);
		imageWidth = w;
		imageHeight = h;
		reqHeight = h;
		reqWidth = w;
		cacheDirName = "img_"+w+"_"+h;
		defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * 载入商品、网点图片<br>
	 * 先从内存中寻找有没有被缓存的图片,再从文件中寻找,最后从网络中下载<br>
	 *
	 * @param imgFileName
	 *            图片文件名
	 * @return 如果图片存在，则返回图片，否则返回一个默认图片
	 */
	public Bitmap loadCutImage(String imgFileName, ImageCallback callback) {
		return super.loadImage(imgFileName, callback);
	}
	
}
