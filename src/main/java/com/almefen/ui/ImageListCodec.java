/*
 * Copies the map's values to an array in iteration order, e.g. {a to a, b to b} gives [a, b]; an
 * empty map gives an empty array.
 */
package com.almefen.ui;

import java.util.Map;

/**
 * 已选图片表转成看图界面的 imagesList（按选图顺序的路径）。
 */
class ImageListCodec {
	static String[] encode(Map<String, String> images) {
		return images.values().toArray(new String[images.size()]);
	}
}
