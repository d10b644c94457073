/*
 * Rebuilds the friend-request strip at the top of the friend page from a response, and hides the
 * strip when there are no requests.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.FriendReqAdapter;
import com.eltevio.dgc.entity.FriendReqInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

import java.util.List;

/**
 * 好友请求的应答：有请求时在好友页顶上逐条列出，没有时收起
 */
class FriendReqsCallback extends CachedRequest<String> {
	final FriendListActivity activity;

	FriendReqsCallback(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		try {
			JSONObject json = new JSONObject(response.body);
			// A false ret leaves the strip as it was.
			if (!json.optBoolean("ret")) {
				return;
			}
			List<FriendReqInfo> reqs = new Gson().fromJson(json.getJSONArray("list").toString(),
					new TypeToken<List<FriendReqInfo>>() { }.getType());
			// Cleared first so that repeated responses do not stack rows.
			activity.friendRequestList.removeAllViews();
			FriendReqAdapter adapter = new FriendReqAdapter(activity, reqs);
			for (int i = 0; i < adapter.getCount(); i++) {
				// The adapter only builds the rows; with no view to recycle, each call inflates a
				// fresh row.
				activity.friendRequestList.addView(adapter.getView(i, null, activity.friendRequestList));
			}
			// Hidden for an empty list, shown otherwise.
			activity.friendRequestList.setVisibility(reqs.isEmpty() ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			Logger.error("friend reqs:" + response.body, e);
		}
	}
}
