/*
 * Adds one group's friends from a response to the activity's friend list, then regroups and
 * redisplays the whole list. One instance serves each group request.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.adapter.FriendGroupAdapter;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

import java.util.List;

/**
 * 一组好友（朋友、网友或陌生人）的应答：记上组号并入好友表，重新分组显示
 */
class FriendsCallback extends CachedRequest<String> {
	final FriendListActivity activity;
	/**
	 * Fixed per request and stamped on every friend it returns.
	 */
	final int group;

	FriendsCallback(FriendListActivity activity, int group) {
		this.activity = activity;
		this.group = group;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		try {
			JSONObject json = new JSONObject(response.body);
			// A failed response or one without a list leaves the shown list unchanged.
			if (!json.optBoolean("ret") || !json.has("list")) {
				return;
			}
			List<FriendInfo> list = new Gson().fromJson(json.getJSONArray("list").toString(),
					new TypeToken<List<FriendInfo>>() { }.getType());
			for (FriendInfo friend : list) {
				friend.setGroup(group);
			}
			// Appends to what earlier responses added, so the list holds every group received so
			// far.
			activity.friends.addAll(list);
			// Regroups from the full list each time, then shows it through a new adapter.
			activity.groupFriends(activity.friends);
			activity.groupAdapter = new FriendGroupAdapter(activity, activity.groups);
			activity.groupListView.setAdapter(activity.groupAdapter);
			// The total across all groups so far, shown like (12).
			activity.friendListSize.setText("(" + activity.friends.size() + ")");
		} catch (Exception e) {
			Logger.error("friends:" + response.body, e);
		}
	}
}
