/*
 * Handles the upload reply on the loading thread, then posts itself so that run clears the saved
 * flag on the UI thread.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.net.JsonLoadCallback;

/**
 * 上传列表（pindao_save_user_pindaolist_url）的回应 {ret, ver}：成功记下云端版本；回来后列表再变可以再传，
 * 上传途中又要传的，在界面线程里再传一次。
 */
class SaveUserListCallback implements JsonLoadCallback, Runnable {
	final PindaoInfoCacher cacher;

	SaveUserListCallback(PindaoInfoCacher cacher) {
		this.cacher = cacher;
	}

	@Override
	public void onLoaded(JSONObject json) {
		Logger.log(PindaoInfoCacher.TAG, "save-list:" + json);
		if (json != null && json.optBoolean("ret")) {
			// Only a reply with ret true updates the stored version. A failed reply still has
			// saved cleared below.
			cacher.prefs.setVersion(cacher.uid, json.optInt("ver"));
		}
		cacher.netClient.handler.post(this);
	}

	@Override
	public void run() {
		cacher.saved = false;
		// resave marks a save requested while this upload was running. It is reset before
		// saveUserList is called again.
		if (cacher.resave) {
			cacher.resave = false;
			cacher.saveUserList();
		}
	}
}
