/*
 * Turns a "com.dgc.notifi.broad" broadcast into a "com.msg" broadcast that carries an
 * AppNotficationApi snapshot under the extra "app_notifi". The counts come from AppPreferences,
 * not from the incoming intent's extras, so senders must store them before broadcasting.
 */
package com.eltevio.dgc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eltevio.dgc.entity.api.AppNotficationApi;
import com.eltevio.dgc.util.prefs.AppPreferences;

/**
 * On "com.dgc.notifi.broad", rebuilds the notification counts from stored preferences and
 * broadcasts them to the screens as "com.msg".
 */
public class AppNotificationBroad extends BroadcastReceiver {
	public AppNotificationBroad() {
		Log.e("应用通知  - 广播接收器", "应用通知  - 广播接收器");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("应用通知  - 广播接收器", "onReceive");
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		// Any other action is ignored, so nothing is sent unless the action matches exactly.
		if (action.equals("com.dgc.notifi.broad")) {
			sendNotificationBroadcast(context, bundle);
		}

	}

	private void sendNotificationBroadcast(Context context, Bundle bundle) {
		// 发给各页面的 "com.msg"（它们据此刷新），不能再发自己收的动作，否则会无限循环
		Intent intent = new Intent("com.msg");
		AppNotficationApi appNotfication = new AppNotficationApi();
		AppPreferences appPre = AppPreferences.getInstance();
		// Most fields come from keys scoped to the current udid. freq_cnt is filled from the
		// feed_cnt key, and app_ver comes from the global new_app_ver key.
		appNotfication.setNf_cnt(appPre.getNfCnt());
		appNotfication.setGf_cnt(appPre.getGfCnt());
		appNotfication.setUf_cnt(appPre.getUfCnt());
		appNotfication.setNf_new(appPre.getNfNew());
		appNotfication.setGf_new(appPre.getGfNew());
		appNotfication.setUmsg_new(appPre.getUmsgNew());
		appNotfication.setFreq_cnt(appPre.getFeedCnt());
		appNotfication.setCreq_cnt(appPre.getCreqCnt());
		appNotfication.setCircle_cnt(appPre.getCircleCnt());
		appNotfication.setApp_ver(appPre.getNewAppVer());
		appNotfication.setPd_new(appPre.getPdNew());
		intent.putExtra("app_notifi", appNotfication);
		context.sendBroadcast(intent);
		Log.e("-------------------", "-------------------");

	}

}
