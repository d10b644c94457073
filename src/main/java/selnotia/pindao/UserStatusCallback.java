package selnotia.pindao;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.log.Logger;

/**
 * user_status_all_url 的回应 {ret, feed_cnt, umsg_new, freq_cnt, ...}：有新动态、未读私信或好友请求
 * 就发通知。
 */
class UserStatusCallback implements HttpRequester.RequestListener {
	final PindaoNewsService service;

	UserStatusCallback(PindaoNewsService service) {
		this.service = service;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		// Any non-null reply passes parsing, and onResult checks ret.
		return json != null;
	}

	@Override
	public boolean onResult(JSONObject json) {
		Logger.log(service.logTag, "user-status:" + json);
		// A null reply or one with ret false sends no notifications and reports failure.
		if (json == null || !json.optBoolean("ret"))
			return false;
		// Missing counts read as 0 through optInt and are passed to the service as they are.
		service.notifyNewFeeds(json.optInt("feed_cnt"));
		service.notifyFriendAndMessages(json.optInt("umsg_new"), json.optInt("freq_cnt"));
		return true;
	}
}
