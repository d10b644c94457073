package com.eltevio.dgc;

import android.content.Context;

import selnotia.net.ServicePathManager;

/**
 * Full server URLs: "http://" + the host ServicePathManager gives + the path a string resource
 * holds, and cut-image URLs on such a path.
 */
public class ImageUrlBuilder {
	/** "http://" + host of the last URL built */
	public static String baseUrl = null;

	public static String buildUrl(Context context, int resId) {
		baseUrl = "http://" + new ServicePathManager(context).getServicePath();
		return baseUrl + context.getString(resId);
	}

	/** the image with this id */
	public static String buildUrl(Context context, int resId, String id) {
		return buildUrl(context, resId) + "?id=" + id;
	}

	/** the image with this id, cut to w x h */
	public static String buildUrl(Context context, int resId, String id, int w, int h) {
		return buildUrl(context, resId, id) + "&w=" + w + "&h=" + h;
	}
}
