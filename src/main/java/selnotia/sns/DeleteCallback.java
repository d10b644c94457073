/*
 * Handles the server reply to deleting one system message. On success it removes the item from the
 * activity's list and refreshes the adapter; a toast is shown either way.
 */
package selnotia.sns;

import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 删除系统消息的回复：成功时从列表里去掉。
 */
class DeleteCallback implements HttpRequester.RequestListener {
	final UserSysMsgActivity activity;
	final SysMsgItem item;

	DeleteCallback(UserSysMsgActivity activity, SysMsgItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		// Does nothing and returns false; all the handling is in onResult.
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		if (json != null && json.optBoolean("ret")) {
			// The null checks cover a list or adapter that has not been built; remove finds the
			// item by equals.
			if (activity.sysMsgList != null)
				activity.sysMsgList.remove(item);
			if (activity.adapter != null)
				activity.adapter.notifyDataSetChanged();
			Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(activity, "删除失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
		return true;
	}
}
