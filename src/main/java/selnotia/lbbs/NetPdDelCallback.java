/*
 * Handles the reply to unlinking a sub-board on LbbsMainCardListActivity: the toast shows success
 * or the server msg, a null reply counts as 无法联网, and the return value matches success.
 */
package selnotia.lbbs;

import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 取消关联子版块的结果：成功后重新取频道资料。
 */
class NetPdDelCallback implements HttpRequester.RequestListener {
	final LbbsMainCardListActivity activity;

	NetPdDelCallback(LbbsMainCardListActivity activity) {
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
		Toast.makeText(activity, ok ? "已取消关联" : "操作失败:" + msg, Toast.LENGTH_SHORT).show();
		if (ok) {
			// selectedKind is cleared before fetchNetData so the reload does not keep the old
			// selection; on failure it is kept.
			activity.selectedKind = null;
			activity.fetchNetData();
		}
		return ok;
	}
}
