/*
 * Handles the chat-partner list response for the friend-list screen. It hides the first-page
 * spinner, ends refresh and load-more, parses the JSON, and then either builds a new adapter or
 * appends to the existing one. Once parsing has run, whether it worked or threw, it queues a chat
 * reload thirty seconds later through the activity's handler. A false "ret" and a failed request
 * show the error text and queue no reload.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.ChartUserAdapter;
import com.eltevio.dgc.entity.ChartUser;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONObject;

import java.util.List;

/**
 * 聊过天的人的应答：第一页替换列表，之后的页接在后面；半分钟后再刷新一次
 */
class UserMsgsCallback extends CachedRequest<String> {
	final FriendListActivity activity;

	UserMsgsCallback(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		activity.pageOneLoading.setVisibility(View.GONE);
		activity.pageOneListView.stopRefresh();
		activity.pageOneListView.stopLoadMore();
		try {
			JSONObject json = new JSONObject(response.body);
			// A missing or false "ret" returns right here, which also skips the reload scheduled
			// at the end.
			if (!json.optBoolean("ret")) {
				activity.pageOneListView.setDataError(json.optString("msg"));
				return;
			}
			List<ChartUser> list = new Gson().fromJson(json.getJSONArray("list").toString(),
					new TypeToken<List<ChartUser>>() { }.getType());
			// Later pages append to the adapter's own list and reuse that adapter; page zero, or
			// no adapter yet, adds to chartUsers and wraps it in a new adapter.
			if (activity.friendPage > 0 && activity.chartUserAdapter != null) {
				activity.chartUsers = activity.chartUserAdapter.getUsers();
				activity.chartUsers.addAll(list);
				activity.chartUserAdapter.notifyDataSetChanged();
			} else {
				activity.chartUsers.addAll(list);
				activity.chartUserAdapter = new ChartUserAdapter(activity, activity.chartUsers);
				activity.pageOneListView.setAdapter(activity.chartUserAdapter);
			}
			// A short page means the end of the data: 7 items with friendPageSize 20 turns
			// pull-to-load off, while a full page of 20 keeps it on.
			activity.pageOneListView.setPullLoadEnable(list.size() >= activity.friendPageSize);
			if (activity.chartUsers.isEmpty()) {
				activity.pageOneListView.setDataError("还没有聊天记录");
			}
		} catch (Exception e) {
			activity.pageOneListView.setDataError("解析失败");
		}
		// Removing any pending RELOAD_CHATS first keeps at most one reload queued, so repeated
		// responses don't stack timers.
		activity.handler.removeMessages(FriendListHandler.RELOAD_CHATS);
		activity.handler.sendEmptyMessageDelayed(FriendListHandler.RELOAD_CHATS, 30 * 1000);
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		activity.pageOneLoading.setVisibility(View.GONE);
		activity.pageOneListView.stopRefreshOnError();
		activity.pageOneListView.stopLoadMore();
		// The "" prefix turns a null msg into the text "null" instead of throwing.
		activity.pageOneListView.setDataError("" + msg);
	}
}
