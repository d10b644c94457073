/*
 * Drives one page load of system messages. The start hook picks a full-screen or footer spinner,
 * the parse hook appends items and advances the page, and the result hook updates the list or
 * shows an error. pageIndex -2 marks that no further page exists. The refreshing and requesting
 * flags are cleared at the end of every result.
 */
package selnotia.sns;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import selnotia.http.HttpRequester;
import selnotia.log.Logger;

/**
 * 系统消息一页的请求：{ret, not_have, msg, list:[{tip_id, msg, time, readed}]}。
 */
class SysMsgCallback implements HttpRequester.RequestListener {
	final UserSysMsgActivity activity;

	SysMsgCallback(UserSysMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		// loadedCount records how many items existed before this page; zero selects the
		// full-screen loading view, and any other count selects the footer spinner.
		activity.loadedCount = activity.sysMsgList == null ? 0 : activity.sysMsgList.size();
		activity.loadResultView.setVisibility(View.GONE);
		if (activity.loadedCount <= 0)
			activity.loadingView.setVisibility(View.VISIBLE);
		else
			activity.loadingFooter.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		try {
			// getBoolean and the other get calls throw on missing keys; the catch below logs the
			// error. An exception partway through the list keeps the items already appended and
			// leaves pageIndex unchanged.
			if (json != null && json.getBoolean("ret")) {
				JSONArray list = json.getJSONArray("list");
				if (activity.sysMsgList == null)
					activity.sysMsgList = new ArrayList<SysMsgItem>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					SysMsgItem item = new SysMsgItem();
					item.tipId = o.getString("tip_id");
					item.content = o.getString("msg");
					item.time = o.getLong("time");
					item.read = o.optBoolean("readed");
					activity.sysMsgList.add(item);
				}
				// 不足一页即最后一页
				if (list.length() < activity.pageSize)
					activity.pageIndex = -2;
				else
					activity.pageIndex++;
			}
		} catch (Exception e) {
			Logger.log(UserSysMsgActivity.TAG, "" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loadingView.setVisibility(View.GONE);
		activity.loadingFooter.hideStatus();
		try {
			if (json != null && json.getBoolean("ret")) {
				if (activity.adapter == null) {
					activity.adapter = new SysMsgAdapter(activity, activity.sysMsgList);
					activity.listView.setAdapter(activity.adapter);
				} else
					activity.adapter.notifyDataSetChanged();
				// After a successful page, the load-more footer appears only while pageIndex is
				// not -2.
				if (activity.pageIndex != -2)
					activity.loadingFooter.showLoadMore();
			} else if (activity.loadedCount <= 0) {
				String info = json != null ? "原因：" + json.optString("msg") : "";
				activity.retInfoView.setText("无法获取系统消息！" + info);
				activity.loadResultView.setVisibility(View.VISIBLE);
			} else if (json != null && json.optBoolean("not_have")) {
				activity.pageIndex = -2;
			} else {
				String info = json != null ? "原因：" + json.optString("msg") : "";
				activity.loadingFooter.showError("获取系统消息失败！" + info);
			}
		} catch (Exception e) {
			Logger.log(UserSysMsgActivity.TAG, "" + e.getMessage());
		}
		// These flags are reset even if the code above threw, because the catch swallows the
		// exception.
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
		activity.requesting = false;
		return true;
	}
}
