/*
 * Asks the server for the latest app version and acts on the reply on the thread that built this
 * object. A failed reply or one that is not newer only shows a toast. A newer version opens a
 * confirm dialog, and its download button starts UpdateDownloadService with the url and apk from
 * the same reply. checkVersion must run first, since it sets currentVersion and triggers the
 * callback that fills versionInfo.
 */
package selnotia.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import selnotia.global.UpdateDownloadService;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;

import org.json.JSONObject;

/**
 * 向服务器要最新版本（app_update_url 回 {ret, app_ver, url, apk, msg}），
 * 比当前版本新就询问是否下载，确定后由 UpdateDownloadService 下载安装。
 */
public class UpdateDialog {
	public static String logTag = "UpdateDialog-TAG";

	final HttpAsyncClient client;
	final Context context;
	/**
	 * Bound to the looper of the constructing thread. UpdateInfoCallback posts here to bring the
	 * reply back to that thread.
	 */
	final Handler handler = new Handler();
	int currentVersion = 0;
	JSONObject versionInfo = null;

	public UpdateDialog(HttpAsyncClient client) {
		this.client = client;
		this.context = client.getContext();
	}

	/** currentVersion 为 0 时服务器上有版本就会提示。 */
	public void checkVersion(int currentVersion) {
		this.currentVersion = currentVersion;
		// Sends the app kind and the current version as name/value pairs. The reply is handled by
		// UpdateInfoCallback.
		client.postByResource(R.string.app_update_url, new UpdateInfoCallback(this),
				"app_kind", context.getString(R.string.ibg_kind), "ver", "" + currentVersion);
	}

	/** 界面线程里处理服务器的回复。 */
	void onVersionInfo() {
		JSONObject json = versionInfo;
		Logger.log(logTag, "version info:" + json);
		// A null reply or a reply with ret false shows a failure toast, with the server's msg
		// appended when a reply exists.
		if (json == null || !json.optBoolean("ret")) {
			Toast.makeText(context, "检查更新失败！" + (json != null ? json.optString("msg") : ""),
					Toast.LENGTH_SHORT).show();
			return;
		}
		int newVersion = json.optInt("app_ver");
		// Example: with current 12, an app_ver of 12 shows "already latest" and 13 shows the
		// prompt. A missing app_ver reads as 0.
		if (newVersion <= currentVersion) {
			Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		MessageDialog.create(context).setTitle("发现新版本")
				.setMessage("有新的版本可以下载，是否现在更新？")
				.addButton("下载更新", 1, new UpdateDownloadClickListener(this))
				.addButton("以后再说", 4, null).show();
	}

	void startDownload() {
		Intent intent = new Intent(context, UpdateDownloadService.class);
		// Reads the same versionInfo that passed the checks in onVersionInfo.
		intent.putExtra("url", versionInfo.optString("url"));
		intent.putExtra("apk", versionInfo.optString("apk"));
		context.startService(intent);
	}
}
