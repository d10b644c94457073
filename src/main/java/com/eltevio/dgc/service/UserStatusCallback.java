/*
 * Handles the unread-count poll reply for AppNotficationBindService. The body is checked for ret
 * first and then mapped with Gson onto AppNotficationApi. Each count is written to AppPreferences,
 * and only after that is the broadcast sent, so receivers read the fresh values.
 */
package com.eltevio.dgc.service;

import android.content.Intent;

import com.eltevio.dgc.entity.api.AppNotficationApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.google.gson.Gson;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

/**
 * 未读数轮询的应答：把各项数目和最新版本号存进 AppPreferences，再广播 "com.dgc.notifi.broad"，由 AppNotificationBroad 把数目转给各页面
 */
class UserStatusCallback extends CachedRequest<String> {
	final AppNotficationBindService service;

	UserStatusCallback(AppNotficationBindService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		try {
			// A false or missing ret leaves all stored counts as they were and sends no broadcast.
			if (!new JSONObject(response.body).optBoolean("ret")) {
				return;
			}
			AppNotficationApi api = new Gson().fromJson(response.body, AppNotficationApi.class);
			AppPreferences prefs = AppPreferences.getInstance();
			prefs.setNfCnt(api.getNf_cnt());
			prefs.setUfCnt(api.getUf_cnt());
			prefs.setNfNew(api.getNf_new());
			prefs.setGfNew(api.getGf_new());
			prefs.setUmsgNew(api.getUmsg_new());
			prefs.setFreqCnt(api.getFreq_cnt());
			prefs.setCreqCnt(api.getCreq_cnt());
			prefs.setCircleCnt(api.getCircle_cnt());
			prefs.setPdNew(api.getPd_new());
			// A null app_ver keeps the previously stored version instead of clearing it.
			if (api.getApp_ver() != null) {
				prefs.setNewAppVer(api.getApp_ver());
			}
			service.sendBroadcast(new Intent("com.dgc.notifi.broad"));
		} catch (Exception e) {
			Logger.error("user status:" + response.body, e);
		}
	}
}
