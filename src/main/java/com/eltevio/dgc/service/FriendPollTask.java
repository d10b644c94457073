/*
 * Polls the friend status endpoint and then reschedules itself on the service's handler. After the
 * first post it repeats every FriendService.POLL_INTERVAL until the service removes it. Each reply
 * goes to FriendStatusCallback, which compares the friend request count with the service's last
 * value.
 */
package com.eltevio.dgc.service;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import selnotia.koudaits.R;

/**
 * 问一次好友状态，过 30 秒再来
 */
class FriendPollTask implements Runnable {
	final FriendService service;

	FriendPollTask(FriendService service) {
		this.service = service;
	}

	@Override
	public void run() {
		String uid = AppPreferences.getInstance().getUdid();
		// Without a stored uid no request is sent, but the next poll is still scheduled, so
		// polling resumes once a uid exists.
		if (uid != null) {
			RequestParams params = new RequestParams();
			params.addParams("uid", uid, "s_id", AppPreferences.getInstance().getSessionId());
			String url = ImageUrlBuilder.buildUrl(service, R.string.sns_user_status_url);
			new HttpClient().send(HttpRequest.HttpMethod.POST, url, params, new FriendStatusCallback(service));
		}
		// Rescheduled as soon as the request is handed off, not when its reply arrives, so slow
		// replies do not delay the next poll.
		service.handler.postDelayed(this, FriendService.POLL_INTERVAL);
	}
}
