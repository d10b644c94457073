/*
 * Shows a server image by id at 120x120 and creates its CutImageLoader on first use. The id is
 * kept in imgId, so the callback built for each request can check whether the view still wants
 * that image when the download finishes.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import selnotia.image.CutImageLoader;

/**
 * 按图片 id 显示服务器上的图片（comm_cut_img_url 裁出的 120x120 图）。
 */
public class ImageViewComm extends ImageView {

	CutImageLoader loader = null;
	String imgId = null;

	public ImageViewComm(Context context) {
		super(context);
	}

	public ImageViewComm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** round 为 true 时取圆角图；缓存里有就立即显示，否则下载完再显示。 */
	public void setImageUrl(String imgId, boolean round) {
		if (loader == null)
			loader = new CutImageLoader(getContext(), 120, 120);
		// This is set before the load starts, so a late callback for an earlier id sees the
		// mismatch and is ignored.
		this.imgId = imgId;
		ImageViewCommCallback cb = new ImageViewCommCallback(this, imgId);
		Bitmap bm = round ? loader.getRoundImageAsync(imgId, cb) : loader.loadCutImage(imgId, cb);
		if (bm != null)
			setImageBitmap(bm);
	}
}
