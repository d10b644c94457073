/*
 * Reports the result of a manager change for LbbsMainActivity in a toast that begins with
 * dialogTitle; on success it clears selectedMember and calls refreshData.
 */
package selnotia.lbbs;

import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 设置或删除管理员的结果：成功后重新加载成员。
 */
class ManagerOpListener implements HttpRequester.RequestListener {
	final LbbsMainActivity activity;

	ManagerOpListener(LbbsMainActivity activity) {
		this.activity = activity;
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
		boolean ok = json != null && json.optBoolean("ret");
		// A null reply is shown as 无法联网; otherwise the server msg follows 失败:, e.g. dialogTitle
		// plus "失败:" plus msg.
		String msg = json != null ? json.optString("msg", "") : "无法联网";
		Toast.makeText(activity, activity.dialogTitle + (ok ? "成功" : "失败:" + msg), Toast.LENGTH_SHORT).show();
		if (ok) {
			activity.selectedMember = null;
			activity.refreshData();
		}
		return ok;
	}
}
