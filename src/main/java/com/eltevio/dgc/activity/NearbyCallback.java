/*
 * Parses one page of nearby users for the third tab of the friend list. When nearbyPage is above 0
 * and an adapter exists, the rows are appended to the adapter's own user list. Otherwise they are
 * added to nearUsers and a new adapter is set on the list view. Pull-up stays enabled only while
 * pages come back full, and an empty total list shows a notice.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.NearbyUserAdapter;
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONObject;

import java.util.List;

/**
 * 附近的人的应答：第一页替换列表，之后的页接在后面
 */
class NearbyCallback extends CachedRequest<String> {
	final FriendListActivity activity;

	NearbyCallback(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		// The spinner is hidden and both indicators are stopped before parsing, so they end even
		// when the body is bad.
		activity.pageThreeLoading.setVisibility(View.GONE);
		activity.pageThreeListView.stopRefresh();
		activity.pageThreeListView.stopLoadMore();
		try {
			JSONObject json = new JSONObject(response.body);
			if (!json.optBoolean("ret")) {
				activity.pageThreeListView.setDataError(json.optString("msg"));
				return;
			}
			List<NearUser> list = new Gson().fromJson(json.getJSONArray("list").toString(),
					new TypeToken<List<NearUser>>() { }.getType());
			if (activity.nearbyPage > 0 && activity.nearbyAdapter != null) {
				// Uses the adapter's own list so the appended rows are the ones it displays, then
				// notifies it.
				activity.nearUsers = activity.nearbyAdapter.getUsers();
				activity.nearUsers.addAll(list);
				activity.nearbyAdapter.notifyDataSetChanged();
			} else {
				activity.nearUsers.addAll(list);
				activity.nearbyAdapter = new NearbyUserAdapter(activity, activity.nearUsers);
				activity.pageThreeListView.setAdapter(activity.nearbyAdapter);
			}
			// A short page means no more data: with a page size of 20, a reply of 20 rows keeps
			// pull-up on and 7 rows turns it off.
			activity.pageThreeListView.setPullLoadEnable(list.size() >= activity.nearbyPageSize);
			if (activity.nearUsers.isEmpty()) {
				activity.pageThreeListView.setDataError("附近没有人");
			}
		} catch (Exception e) {
			activity.pageThreeListView.setDataError("解析失败");
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		activity.pageThreeLoading.setVisibility(View.GONE);
		activity.pageThreeListView.stopRefreshOnError();
		activity.pageThreeListView.stopLoadMore();
		activity.pageThreeListView.setDataError("" + msg);
	}
}
