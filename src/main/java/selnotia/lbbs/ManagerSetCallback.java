/*
 * Handles the set-manager reply on LbbsMainMemSetManagerActivity: it shows the outcome in a toast
 * and, only on success, sets RESULT_OK so the calling screen can learn of the change.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * 设置管理员的结果：成功时记下结果，回到成员页会重新加载。
 */
class ManagerSetCallback implements HttpRequester.RequestListener {
	final LbbsMainMemSetManagerActivity activity;

	ManagerSetCallback(LbbsMainMemSetManagerActivity activity) {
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
		// selectedItem may be null here, in which case the success toast starts with an empty
		// name.
		String name = activity.selectedItem != null ? activity.selectedItem.name : "";
		Toast.makeText(activity, ok ? name + "已设为管理员" : "设置失败:" + msg, Toast.LENGTH_SHORT).show();
		// The intent carries no extras, so only the result code reports back; a failure leaves
		// whatever result was set earlier.
		if (ok)
			activity.setResult(Activity.RESULT_OK, new Intent());
		return ok;
	}
}
