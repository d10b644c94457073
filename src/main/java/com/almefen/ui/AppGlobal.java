/*
 * Static state shared by the post screen and the picker, viewer, channel and address screens it
 * opens, so selections pass between them without intents.
 */
package com.almefen.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 发帖界面和它的选图、看图、选频道、选位置界面共用的状态。
 */
public class AppGlobal {

	/** 打开着的发帖界面，由它的 onCreate 设置。 */
	public static PostedActivity postedActivity;

	/** 打开着的相册选图界面。 */
	public static Activity activity;

	/** 已选图片（路径 -> 路径）与旋转过的图片（路径 -> 图），发帖界面打开时换成它自己的两张表。 */
	public static PhotoState photoState = new PhotoState();

	/** 选中的名称：selectPindao、homePindao、selectAddress。 */
	public static HashMap<String, String> selectState = new HashMap<String, String>();

	/** 拍照图片存放的目录。 */
	public static String picDir;

	/**
	 * Both maps are LinkedHashMaps, so iteration follows insertion order; ImageListCodec relies on
	 * this to list photos in the order they were selected.
	 */
	public static class PhotoState {
		public LinkedHashMap<String, String> selectedPhotos = new LinkedHashMap<String, String>();
		public LinkedHashMap<String, Bitmap> bitmapCache = new LinkedHashMap<String, Bitmap>();
	}
}
