/*
 * Gives the fixed save folder under external storage and writes a displayed image there as a JPEG,
 * reporting the outcome with a toast.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 看大图时“保存”的图片存放的目录，和把图存进去的那一步。
 */
public class PhotoSaveUtil {

	public static String getSavePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/save/";
	}

	/** 把显示着的图存成 jpg 放进 dir；图还没加载好时只提示。 */
	public static void save(Context context, Drawable d, String dir) {
		// Any drawable that is not a BitmapDrawable, including null, is treated as still loading.
		if (!(d instanceof BitmapDrawable) || dir == null) {
			Toast.makeText(context, "图片还没有加载好", Toast.LENGTH_SHORT).show();
			return;
		}
		File folder = new File(dir);
		// The result is not checked; if the folder cannot be made, opening the stream throws and
		// the failure toast shows.
		folder.mkdirs();
		// The file is named by the current time in milliseconds.
		File file = new File(folder, System.currentTimeMillis() + ".jpg");
		try {
			// Compressed at JPEG quality 90 out of 100.
			FileOutputStream out = new FileOutputStream(file);
			((BitmapDrawable) d).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Toast.makeText(context, "已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
