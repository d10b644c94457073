package selnotia.koudaits;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import selnotia.store.PrefStore;
import selnotia.http.HttpRequester;
import selnotia.log.Logger;

/**
 * Polls user status and keeps counters in feedCounts: 0 umsg_new, 1 freq_cnt, 2 circle_cnt, 11
 * feed_cnt, 13 newer app_ver, 15 pd_new.
 */
public class NotifyCenter implements HttpRequester.RequestListener {
	Context context = null;
	HttpRequester requester = null;
	PrefStore cache = null;
	RefreshThread refreshThread = null;
	JSONObject userStatus = null;
	/**
	 * 100 slots. Out-of-range indexes are ignored on write and read as 0.
	 */
	int[] feedCounts = new int[100];

	public NotifyCenter(Context context) {
		this.context = context;
		cache = new PrefStore(context);
		requester = new HttpRequester(cache);
		requester.setListener(this);
		// Polls every 60 seconds, at most 6 times per start or reset.
		refreshThread = new RefreshThread(60 * 1000);
	}

	public synchronized void startRefreshThread() {
		try {
			// A live thread is not started twice; resetRefresh gives it 6 more polls instead.
			if (refreshThread != null && refreshThread.isAlive() == false) {
				refreshThread.start();
			} else {
				refreshThread.resetRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopRefreshThread() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.stopLoop();
		}
	}
	
	/**
	 * True if any slot is positive, including slot 13, which holds a version number.
	 */
	public synchronized boolean hasUnreadCount(){
		boolean unread = false;
		for(int i = 0;i < feedCounts.length;++i){
			if(feedCounts[i] > 0){
				unread = true;
				break;
			}
		}
		return unread;
	}

	public static JSONObject getUserStatus(Context context) {
		JSONObject status = null;
		if (context != null) {

			PrefStore cache = new PrefStore(context);
			// A missing or malformed cached value yields null.
			String json = cache.getValue("user-status-all-json");

			try {
				status = new JSONObject(json);
			} catch (Exception e) {

			}
		}

		return status;
	}

	public void setNewsCount(int idx, int cnt) {
		// Negative counts and out-of-range indexes are ignored.
		if (idx >= 0 && idx < feedCounts.length && cnt >= 0) {
			feedCounts[idx] = cnt;
		}
	}

	public int getFeedCount(int idx) {
		if (idx >= 0 && idx < feedCounts.length) {
			return feedCounts[idx];
		}
		return 0;
	}



	public void requestUserStatus() {
		String uid = cache.getValue("ibg_udid");
		requester.request(R.string.user_status_all_url, new Object[] { "uid", uid, "app",
				context.getString(R.string.ibg_kind) });
	}

	@Override
	public boolean onResult(JSONObject json) {
		return false;
	}

	@Override
	public boolean onParse(JSONObject json) {

		// Stored even when null or failed, and this instance is registered in AppState.notifyCenter.
		userStatus = json;
		AppState.notifyCenter = this;
		
		try{
			if(json != null){
				// Responses flagged connect_failed or session_failed are not cached, so the last
				// cached status stays.
				if(json.has("connect_failed") || json.has("session_failed")){
					
				}else {
					cache.put("user-status-all-json", json + "", "");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		Logger.debug("HuashuoNotifyCenter-TAG", "getUserFeedsCnt-json:" + json);

		if (json != null) {
			try {
				if (json != null && json.getBoolean("ret")) {
					int unread = 0;
					if (json.has("umsg_new")) {
						unread = json.getInt("umsg_new");
					}
					// With ret true, counts absent from the response reset to 0.
					feedCounts[0] = unread;

					int freqcnt = 0;
					if (json.has("freq_cnt")) {
						freqcnt = json.getInt("freq_cnt");
					}
					feedCounts[1] = freqcnt;

					int cirlcnt = 0;
					if (json.has("circle_cnt")) {
						cirlcnt = json.getInt("circle_cnt");
					}
					feedCounts[2] = cirlcnt;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (json != null)
					if (json.has("feed_cnt")) {
						feedCounts[11] = json.getInt("feed_cnt");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// pd_new
			try{
				// A missing pd_new keeps the previous value.
				feedCounts[15] = json.getInt("pd_new");
			}catch(Exception e){
				
			}

			try {
				if (json != null)
					if (json.has("app_ver")) {
						int cver = json.getInt("app_ver");
						// Keeps the server version only if newer than R.string.version, e.g. 12
						// over 11 stores 12, otherwise 0.
						if (cver > Integer.parseInt(context.getString(R.string.version))) {
							feedCounts[13] = cver;
						} else {
							feedCounts[13] = 0;
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Broadcast for any non-null json, even when ret is false.
			sendNewsNotifyBroadcast(context);
		}

		return false;
	}

	@Override
	public void onRequestStart() {

	}

	public static void sendNewsNotifyBroadcast(Context context) {
		Logger.debug("HuashuoNotifyCenter-TAG", "into sendNewsNotifyBroadcast!");
		context.sendBroadcast(new Intent("notify-center:action"));
	}

	class RefreshThread extends Thread {
		long intervalMs = 5 * 60 * 1000;
		boolean running = true;

		public RefreshThread(long intervalMs) {
			this.intervalMs = intervalMs;
		}

		public void resetRefresh() {
			running = true;
			refreshCnt = maxRefreshCnt;
			Logger.info("HuashuoNotifyCenter-TAG", "into GetNewsThread-refreshQuery()");
		}

		public void stopLoop() {
			running = false;
		}

		final int maxRefreshCnt = 6;
		int refreshCnt = maxRefreshCnt;

		@Override
		public void run() {
			Logger.debug("HuashuoNotifyCenter-TAG", "NewsThread-run");
			resetRefresh();

			// Ends after refreshCnt polls or stopLoop. Once run() returns, resetRefresh no longer
			// restarts polling.
			while (running && refreshCnt > 0) {
				requestUserStatus();
				refreshCnt--;
				try {
					Thread.sleep(intervalMs);
				} catch (Exception e) {

				}
			}
		}
	}
}
