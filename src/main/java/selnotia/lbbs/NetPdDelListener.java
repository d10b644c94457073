/*
 * Handles the delete-linked-channel reply for LbbsMainActivity: it ends the loading lock, shows
 * the outcome in a toast, and on success drops the selection and reloads through refreshData.
 */
package selnotia.lbbs;

import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 删除关联频道的结果：成功后重新加载关联频道。
 */
class NetPdDelListener implements HttpRequester.RequestListener {
	final LbbsMainActivity activity;

	NetPdDelListener(LbbsMainActivity activity) {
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
		// loading is cleared first, on success and failure alike, because NetPdDelClickListener
		// sets it before sending and ignores taps while it is true.
		activity.loading = false;
		boolean ok = json != null && json.optBoolean("ret");
		String msg = json != null ? json.optString("msg", "") : "无法联网";
		Toast.makeText(activity, ok ? "已删除关联频道" : "删除失败:" + msg, Toast.LENGTH_SHORT).show();
		if (ok) {
			// selectedNews, set by the click listener before sending, is cleared only on success.
			activity.selectedNews = null;
			activity.refreshData();
		}
		return ok;
	}
}
