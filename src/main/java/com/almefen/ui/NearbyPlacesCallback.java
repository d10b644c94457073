/*
 * Logs the nearby-place reply and replaces the post screen's items with the parsed places; a null
 * reply or missing results gives an empty list, never null.
 */
package com.almefen.ui;

import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.net.JsonLoadCallback;

/**
 * 附近地点搜索的返回，放进发帖界面的 items。
 */
class NearbyPlacesCallback implements JsonLoadCallback {
	final PostedActivity activity;
	final String url;

	NearbyPlacesCallback(PostedActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onLoaded(JSONObject json) {
		Logger.log(PostedActivity.TAG, url + " -> " + json);
		activity.items = AddressSearchCallback.parsePlaces(json);
	}
}
