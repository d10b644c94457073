/*
 * Listener for a mark-as-read request on one system message item; it does nothing at start or
 * parse and reacts only to the result.
 */
package selnotia.sns;

import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 标记已读的回复：失败时恢复成未读。
 */
class MarkReadCallback implements HttpRequester.RequestListener {
	final UserSysMsgActivity activity;
	final SysMsgItem item;

	MarkReadCallback(UserSysMsgActivity activity, SysMsgItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		// A null response or a false ret counts as failure. The item flips back to unread, the
		// list redraws if an adapter exists, and a toast shows the server msg when a response
		// exists.
		if (json == null || !json.optBoolean("ret")) {
			item.read = false;
			if (activity.adapter != null)
				activity.adapter.notifyDataSetChanged();
			Toast.makeText(activity, "操作失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
