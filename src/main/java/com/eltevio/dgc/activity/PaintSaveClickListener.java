package com.eltevio.dgc.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.eltevio.dgc.util.PhotoSaveUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把涂鸦存到相册目录
 */
class PaintSaveClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintSaveClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bmp = activity.paintBoard.getCanvasBmp();
		if (bmp == null) {
			return;
		}
		File dir = new File(PhotoSaveUtil.getSavePath());
		dir.mkdirs();
		File file = new File(dir, "paint_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Toast.makeText(activity, "已保存到 " + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
		} finally {
			bmp.recycle();
		}
	}
}
