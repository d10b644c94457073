package com.eltevio.dgc.util;

import android.os.Environment;

/**
 * 看大图时“保存”的图片存放的目录。
 */
public class PhotoSaveUtil {

	public static String getSavePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/save/";
	}
}
