/*
 * Started service that drives the friend status poll. onCreate posts FriendPollTask at once, the
 * task reposts itself, and onDestroy removes it. lastReqCount is shared with FriendStatusCallback
 * so that changes can be detected.
 */
package com.eltevio.dgc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixmerel.tools.util.Logger;

/**
 * 聊天页开着时运行：每 30 秒问一次好友状态，好友请求数变了就广播 "com.mkf.reqs"。
 */
public class FriendService extends Service {
	/**
	 * 30 * 1000 = 30000 milliseconds between polls.
	 */
	static final long POLL_INTERVAL = 30 * 1000;

	final Handler handler = new Handler();
	final Runnable pollTask = new FriendPollTask(this);
	String lastReqCount = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("FriendService-->onCreate()");
		handler.post(pollTask);
	}

	/**
	 * Binding is not supported, so the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(pollTask);
		Logger.log("FriendService-->onDestroy()");
		super.onDestroy();
	}
}
