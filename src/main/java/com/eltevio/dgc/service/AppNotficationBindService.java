/*
 * Runs a bound service that polls the server for user status every 30 seconds from onCreate until
 * onDestroy. Binding returns a LocalBinder whose getService hands back this instance.
 * PollingThread calls requestUserStatus in a loop, which posts the stored uid and the app kind to
 * the user-status URL and leaves the reply to UserStatusCallback. The static isServiceRunning lets
 * callers check whether a service class is already running before starting or binding it.
 */
package com.eltevio.dgc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.util.Logger;

import selnotia.koudaits.R;

import java.util.List;

public class AppNotficationBindService extends Service {
	private LocalBinder binder = new LocalBinder();
	private PollingThread pollThread = null;

	public void logMethodCall() {
		Log.e("AppNotficationBindService", "AppNotficationBindService-->MyMethod()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("AppNotficationBindService-->onBind()");
		return binder;
	}

	@Override
	public void onCreate() {
		Logger.log("AppNotficationBindService-->onCreate()");
		// The poller is built once per service instance and started here, so polling begins as
		// soon as the service is created, whether it was started or bound.
		if (pollThread == null) {
			pollThread = new PollingThread();
		}
		pollThread.start();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.log("AppNotficationBindService-->onStart()");
		super.onStart(intent, startId);
	}

	 @Override
	 public void onDestroy() {
	 Logger.log("AppNotficationBindService-->onDestroy()");
	 // stopPolling only clears the loop flag, so the thread can stay alive for up to 30 seconds
	 // while it sleeps, but it starts no new request once it sees the flag.
	 if (pollThread != null) {
	 pollThread.stopPolling();
	 }
	 super.onDestroy();
	 }

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("AppNotficationBindService-->onUnbind()");
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder {
		public AppNotficationBindService getService() {
			return AppNotficationBindService.this;
		}
	}

	class PollingThread extends Thread {
		private boolean running = true;

		@Override
		public void run() {
			// Each pass sends one request and then sleeps 30 seconds; an interrupt only ends the
			// sleep early, and the loop keeps going while running is true.
			while (running) {
				Logger.log("-----2014-11-29 AppNotficationBindService-----");
				requestUserStatus();
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stopPolling() {
			this.running = false;
		}

	}

	private void requestUserStatus() {
		// The uid comes from AppPreferences, so AppPreferences.setContext must have run before the
		// first poll.
		String url = ImageUrlBuilder.buildUrl(this.getApplication(), R.string.user_status_all_url);
		HttpClient httpClient = new HttpClient();
		RequestParams params = new RequestParams();
		params.addParams("uid", AppPreferences.getInstance().getUdid(), "app", getString(R.string.ibg_kind));

		httpClient.send(HttpRequest.HttpMethod.POST, url, params, new UserStatusCallback(this));
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service instead of a capped list.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Fully qualified names are compared, so className must be the full name, e.g.
			// "com.eltevio.dgc.service.AppNotficationBindService".
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
