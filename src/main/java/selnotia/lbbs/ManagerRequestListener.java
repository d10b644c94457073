/*
 * Handles the cancel-manager reply for LbbsMainMemsActivity: a toast shows success or the failure
 * msg, a null reply is reported as 无法联网, and the return value matches success.
 */
package selnotia.lbbs;

import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 取消管理员的结果：成功后重新加载成员。
 */
class ManagerRequestListener implements HttpRequester.RequestListener {
	final LbbsMainMemsActivity activity;

	ManagerRequestListener(LbbsMainMemsActivity activity) {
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
		String msg = json != null ? json.optString("msg", "") : "无法联网";
		Toast.makeText(activity, ok ? "已取消管理员" : "操作失败:" + msg, Toast.LENGTH_SHORT).show();
		if (ok) {
			// selectedMember is cleared before loadNetData so the old selection is not kept across
			// the reload; on failure it stays.
			activity.selectedMember = null;
			activity.loadNetData();
		}
		return ok;
	}
}
