package selnotia.pindao;

import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.net.JsonLoadCallback;

/**
 * pindao_get_user_list_url 的回应（工作线程）：带 list 是云端更新的列表，not_have 是云端还没有，
 * 都交给界面线程的 userListTask；没连上网就稍后重试，最多三次。
 */
class UserListResponseCallback implements JsonLoadCallback {
	final PindaoInfoCacher cacher;

	UserListResponseCallback(PindaoInfoCacher cacher) {
		this.cacher = cacher;
	}

	@Override
	public void onLoaded(JSONObject json) {
		Logger.log(PindaoInfoCacher.TAG, "user-list:" + json);
		// Cleared first, so a new request can start whatever the outcome.
		cacher.requesting = false;
		// A good reply is either ret with a list, or not_have on its own. For example, {ret:true}
		// without a list matches neither branch and is dropped.
		if (json != null && (json.optBoolean("ret") && json.has("list") || json.optBoolean("not_have"))) {
			cacher.cachedJson = json;
			cacher.netClient.handler.post(cacher.userListTask);
		} else if ((json == null || json.has("connect_failed")) && ++cacher.loadCount < 3) {
			cacher.netClient.handler.postDelayed(cacher.getNewListTask, 30 * 1000);
		}
	}
}
