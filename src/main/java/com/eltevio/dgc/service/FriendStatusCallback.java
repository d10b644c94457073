/*
 * Handles the JSON reply of each friend poll. A reply whose ret is false or missing is ignored,
 * and a body that cannot be parsed is only logged.
 */
package com.eltevio.dgc.service;

import android.content.Intent;

import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

/**
 * 好友状态的应答：好友请求数 freq_cnt 跟上次不同时广播 "com.mkf.reqs"
 */
class FriendStatusCallback extends CachedRequest<String> {
	final FriendService service;

	FriendStatusCallback(FriendService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		try {
			JSONObject json = new JSONObject(response.body);
			if (!json.optBoolean("ret")) {
				return;
			}
			// A missing freq_cnt counts as "0". lastReqCount starts null, so the first successful
			// reply always broadcasts; after that, "3" followed by "3" stays quiet and "4"
			// broadcasts again.
			String count = json.optString("freq_cnt", "0");
			if (!count.equals(service.lastReqCount)) {
				service.lastReqCount = count;
				service.sendBroadcast(new Intent("com.mkf.reqs"));
			}
		} catch (Exception e) {
			Logger.error("friend status:" + response.body, e);
		}
	}
}
