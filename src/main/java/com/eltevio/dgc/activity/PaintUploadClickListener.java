/*
 * Writes the drawing to a JPEG in the cache directory and posts it with the user id to the image
 * upload URL; PaintUploadCallback handles the reply.
 */
package com.eltevio.dgc.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;

import selnotia.koudaits.R;

/**
 * 上传涂鸦，成功后作为图片消息发出
 */
class PaintUploadClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintUploadClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bmp = activity.paintBoard.getCanvasBmp();
		if (bmp == null) {
			return;
		}
		// The millisecond timestamp keeps file names distinct between uploads.
		File file = new File(activity.getCacheDir(), "paint_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 80 on the 0 to 100 scale.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(activity, "涂鸦保存失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// The bitmap is recycled whether or not the write worked, since only the file is
			// needed from here on.
			bmp.recycle();
		}
		RequestParams params = new RequestParams();
		// The file is sent instead of the bitmap, so it must be fully written first; a write
		// failure returns before any request is made.
		params.addParams("file", file, "uid", activity.userId, "img_fmt", "jpg");
		new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(activity, R.string.comm_up_img_url),
				params, new PaintUploadCallback(activity));
	}
}
