/*
 * Singleton store over one private SharedPreferences file, "s_oc_sp". Keys come in three scopes:
 * global keys written as given, per-user keys prefixed with the current udid, and per-kind keys
 * prefixed with the stored ibg kind. Changing the udid or kind therefore switches which values the
 * getters see. Setters go through writeString, which commits synchronously, and getters go through
 * readString, which returns null for an absent key.
 */
package com.eltevio.dgc.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixmerel.tools.util.Logger;

import selnotia.log.HashUtil;

/**
 * 存储数据保存类
 * 
 */
public class AppPreferences {
	private static SharedPreferences prefs = null;
	private static AppPreferences instance = null;
	private static Context appContext;

	/**
	 * Storing the context before calling getInstance is what lets the preferences file be opened,
	 * so this must run before any other getInstance call.
	 */
	public static void setContext(Context context) {
		appContext = context;
		AppPreferences.getInstance();
	}

	/**
	 * Double-checked locking creates the one instance. If appContext is still null, the
	 * NullPointerException is logged and prefs stays null, and because instance is already set,
	 * later calls do not retry.
	 */
	public static AppPreferences getInstance() {
		if (instance == null) {
			synchronized (AppPreferences.class) {
				if (instance == null) {
					instance = new AppPreferences();
					try {
						prefs = appContext.getSharedPreferences("s_oc_sp", Context.MODE_PRIVATE);
					} catch (NullPointerException e) {
						 Logger.log(e.getMessage()+"Context", e);
					}
				}
			}
		}
		return instance;
	}

	public void setUdid(String udid) {
		writeString("s_udid", udid);
	}

	public String getUdid() {
		if (TextUtils.isEmpty(readString("s_udid"))) {
		}
		return readString("s_udid");
	}

	public void setTempUdid(String udid) {
		writeString("t_udid", udid);
	}

	public String getTempUdid() {
		return readString("t_udid");
	}

	public void setSessionId(String sessionId) {
		// With udid "abc" this key is "abcs_id". When no udid is stored, string concatenation
		// makes the prefix "null", giving "nulls_id".
		writeString(getUdid() + "s_id", sessionId);
	}

	public String getSessionId() {
		return readString(getUdid() + "s_id");
	}

	public void setSafeMd5(String safe_md5) {
		writeString(getUdid() + "safe_md5", safe_md5);
	}

	public String getSafeMd5() {
		return readString(getUdid() + "safe_md5");
	}

	public void setIbgKind(String kind) {
		writeString("s_ibg_kind", kind);
	}

	public String getIbgKind() {
		return readString("s_ibg_kind");
	}

	public void setIbgVer(String ver) {
		writeString("s_ibg_ver", ver);
	}

	public String getIbgVer() {
		return readString("s_ibg_ver");
	}

	public void setNetStatus(String status) {
		writeString("s_net_status", status);
	}

	public String getNetStatus() {
		return readString("s_net_status");
	}

	public void setUserImgId(String userImgId) {
		writeString(getUdid() + "user_img_id", userImgId);
	}

	public String getUserImgId() {
		return readString(getUdid() + "user_img_id");
	}

	public void setPhoneNum(String num) {
		writeString(getUdid() + "phone_num", num);
	}

	public String getPhoneNum() {
		return readString(getUdid() + "phone_num");
	}

	public void setUserName(String userName) {
		writeString(getUdid() + "user_name", userName);
	}

	public String getUserName() {
		return readString(getUdid() + "user_name");
	}

	public void setUserPwd(String userPwd) {
		// Only the output of HashUtil.hash is stored, and this class has no getter for it.
		writeString(getUdid() + "user_pwd", HashUtil.hash(userPwd));
	}

	public void setLatitude(String latitude) {
		// The location fields and tips_ver use global keys, so they are shared across udids.
		writeString("latitude", latitude);
	}

	public String getLatitude() {
		return readString("latitude");
	}

	public void setLongitude(String longitude) {
		writeString("longitude", longitude);
	}

	public String getLongitude() {
		return readString("longitude");
	}

	public void setAddress(String address) {
		writeString("address", address);
	}

	public String getAddress() {
		return readString("address");
	}



	public void setTipsVer(String tipsVer) {
		writeString("tips_ver", tipsVer);
	}

	public String getTipsVer() {
		return readString("tips_ver");
	}

	/**
	 * The counters from here on are per-user, and AppNotificationBroad reads most of them back to
	 * build its broadcast.
	 */
	public void setNfCnt(String nf_cnt) {
		writeString(getUdid() + "nf_cnt", nf_cnt);
	}

	public String getNfCnt() {
		return readString(getUdid() + "nf_cnt");
	}

	public String getGfCnt() {
		return readString(getUdid() + "gf_cnt");
	}

	public void setUfCnt(String uf_cnt) {
		writeString(getUdid() + "uf_cnt", uf_cnt);
	}

	public String getUfCnt() {
		return readString(getUdid() + "uf_cnt");
	}

	public void setNfNew(String nf_new) {
		writeString(getUdid() + "nf_new", nf_new);
	}

	public String getNfNew() {
		return readString(getUdid() + "nf_new");
	}

	public void setGfNew(String gf_new) {
		writeString(getUdid() + "gf_new", gf_new);
	}

	public String getGfNew() {
		return readString(getUdid() + "gf_new");
	}

	public void setUmsgNew(String umsg_new) {
		writeString(getUdid() + "umsg_new", umsg_new);
	}

	public String getUmsgNew() {
		return readString(getUdid() + "umsg_new");
	}

	public void setFreqCnt(String freq_cnt) {
		writeString(getUdid() + "freq_cnt", freq_cnt);
	}

	public String getFreqCnt() {
		return readString(getUdid() + "freq_cnt");
	}

	public void setCreqCnt(String creq_cnt) {
		writeString(getUdid() + "creq_cnt", creq_cnt);
	}

	public String getCreqCnt() {
		return readString(getUdid() + "creq_cnt");
	}

	public void setCircleCnt(String circle_cnt) {
		writeString(getUdid() + "circle_cnt", circle_cnt);
	}

	public String getCircleCnt() {
		return readString(getUdid() + "circle_cnt");
	}

	/**
	 * new_app_ver is global, unlike the counters around it, so it is kept across a udid change.
	 */
	public void setNewAppVer(String app_ver) {
		writeString("new_app_ver", app_ver);
	}

	public String getNewAppVer() {
		return readString("new_app_ver");
	}

	public void setFeedCnt(String feed_cnt) {
		writeString(getUdid() + "feed_cnt", feed_cnt);
	}

	public String getFeedCnt() {
		return readString(getUdid() + "feed_cnt");
	}

	public void setPdNew(String pd_new) {
		writeString(getUdid() + "pd_new", pd_new);
	}

	public String getPdNew() {
		return readString(getUdid() + "pd_new");
	}

	/**
	 * These flags are prefixed with getIbgKind(), so they follow the stored app kind rather than
	 * the user; with no kind stored, the prefix is "null".
	 */
	public String getOpenLife() {
		return readString(getIbgKind() + "is_open_life");
	}

	// 是否包含
	public void setHasBridge(String hasBridge) {
		writeString(getIbgKind() + "is_has_bridge", hasBridge);
	}

	public String getHasBridge() {
		return readString(getIbgKind() + "is_has_bridge");
	}

	// 盟员码
	public void setOpenCode(String hasCode) {
		writeString(getIbgKind() + "is_open_code", hasCode);
	}

	public String getOpenCode() {
		return readString(getIbgKind() + "is_open_code");
	}

	/**
	 * A null key is rejected up front. A null content is passed to putString, which
	 * SharedPreferences treats as removing the key.
	 */
	private void writeString(String key, String content) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null");
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, content);
		// commit writes synchronously, and its boolean result is dropped.
		editor.commit();
	}

	private String readString(String key) {
		// The default is null, so absent keys read as null rather than as an empty string.
		return prefs.getString(key, null);
	}
}
