/*
 * Handles each page of the member tab for LbbsMainActivity: onRequestStart uses lastItemCount to
 * choose between the full-screen spinner and the footer status, and onResult resets the loading
 * flags, builds VisitorItem rows with avatars that load asynchronously, and appends them to
 * memberList. The adapter is created on the first successful page and only notified after that.
 * pageIndex goes up after a page that meets the size check and becomes -2 when the list ends, so
 * it and memberList make up the paging state shared with the activity.
 */
package selnotia.lbbs;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.pindao.UserNetFriendAdapter;
import selnotia.pindao.VisitorItem;

import java.util.ArrayList;

/**
 * 成员标签页（pindao_mem_list_url）：成员逐页接到列表后面，不足一页即到末尾。
 */
class MemberRequestListener implements HttpRequester.RequestListener {
	final LbbsMainActivity activity;

	MemberRequestListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loadResultView.setVisibility(View.GONE);
		// A lastItemCount of zero or less selects the full-screen spinner; any positive count uses
		// the footer loading status.
		if (activity.lastItemCount <= 0)
			activity.loadingView.setVisibility(View.VISIBLE);
		else
			activity.loadingLayout.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loadingView.setVisibility(View.GONE);
		// All indicators and both flags are reset before the outcome is checked, so a failure
		// resets them as well as a success.
		activity.loadingLayout.hideStatus();
		activity.loading = false;
		activity.moreLoading = false;

		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			// With no rows loaded, a failure replaces the list with a message; with rows present,
			// a server refusal just ends paging, and only a null reply shows a footer error.
			if (activity.memberList == null || activity.memberList.size() == 0) {
				activity.retInfoView.setText("获取成员列表失败!" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
			} else if (json != null) {
				activity.pageIndex = -2;
			} else {
				activity.loadingLayout.showError("获取成员列表失败!" + msg);
			}
			return false;
		}

		if (activity.memberList == null)
			activity.memberList = new ArrayList<VisitorItem>();
		JSONArray list = json.optJSONArray("list");
		int n = list == null ? 0 : list.length();
		for (int i = 0; i < n; i++) {
			JSONObject o = list.optJSONObject(i);
			VisitorItem item = new VisitorItem();
			item.uid = o.optString("uid");
			item.name = o.optString("name");
			item.txId = o.optString("tx_id", "0");
			item.pm = o.optInt("pm", -1);
			item.distance = o.optLong("distance");
			item.saveTime = o.optLong("save_time");
			item.defaultAvatar = activity.defaultDrawable;
			// Rows whose tx_id is "0" keep only defaultAvatar; every other row gets a drawable
			// from loadAvatar, with a MemberAvatarCallback bound to that row.
			if (!item.txId.equals("0"))
				item.avatar = new BitmapDrawable(activity.imageLoader.loadAvatar(item.txId,
						activity.new MemberAvatarCallback(item)));
			activity.memberList.add(item);
		}

		if (activity.memberAdapter == null) {
			activity.memberAdapter = new UserNetFriendAdapter(activity, activity.memberList);
			activity.listView.setAdapter(activity.memberAdapter);
		} else {
			activity.memberAdapter.notifyDataSetChanged();
		}
		// The item click listener is set again on every successful page; setting the same listener
		// again changes nothing.
		activity.listView.setOnItemClickListener(activity.itemClickListener);

		// The end test uses twice pageSize; e.g. with pageSize 10, a page of 19 rows sets
		// pageIndex to -2 and leaves the footer hidden, while a page of 20 advances it and shows
		// load-more.
		if (n < activity.pageSize * 2) {
			activity.pageIndex = -2;
		} else {
			activity.pageIndex++;
			activity.loadingLayout.showLoadMore();
		}
		return true;
	}
}
