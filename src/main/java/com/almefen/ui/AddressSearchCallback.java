/*
 * Turns a place-search JSON reply into a message for the address screen's handler. parsePlaces is
 * also reused by NearbyPlacesCallback to fill the post screen's nearby list.
 */
package com.almefen.ui;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.net.JsonLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地点搜索的返回 {status, message, results:[{name, address}]}，交给选位置界面的 handler：
 * what 1 带地点列表，what 0 带出错文字。
 */
class AddressSearchCallback implements JsonLoadCallback {
	final SelectAddressActivity activity;
	final String url;

	AddressSearchCallback(SelectAddressActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onLoaded(JSONObject json) {
		Logger.log("SelectAddressActivity", url + " -> " + json);
		// A missing status reads as -1, so only an explicit 0 counts as success.
		if (json != null && json.optInt("status", -1) == 0) {
			activity.handler.obtainMessage(1, parsePlaces(json)).sendToTarget();
		} else {
			// The text falls back from "message" to "msg", and to an empty string when both are
			// absent; a null reply is reported as no network.
			String msg = json == null ? "无法联网" : json.optString("message", json.optString("msg"));
			activity.handler.obtainMessage(0, "搜索地点失败：" + msg).sendToTarget();
		}
	}

	/** 出错时返回空表。 */
	static List<AddressItem> parsePlaces(JSONObject json) {
		List<AddressItem> list = new ArrayList<AddressItem>();
		JSONArray results = json == null ? null : json.optJSONArray("results");
		// A null reply or a missing results array leaves the list empty instead of failing.
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject o = results.optJSONObject(i);
			AddressItem item = new AddressItem();
			item.name = o.optString("name", null);
			item.address = o.optString("address", null);
			list.add(item);
		}
		return list;
	}
}
