/*
 * Turns one image-upload reply into a PostedHandler message: what 1 with {path, img_id} when ret
 * is true, otherwise what 0 with {path, msg}.
 */
package com.almefen.ui;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

import java.io.File;
import java.util.Map;

/**
 * 一张图片上传的返回 {ret, img_id, msg}，交给发帖界面的 uiHandler 记下图片 id。
 */
class UploadFileCallback implements JsonLoadCallback {
	final PostedActivity activity;
	final Map.Entry<String, String> entry;
	final File file;

	UploadFileCallback(PostedActivity activity, Map.Entry<String, String> entry, File file) {
		this.activity = activity;
		this.entry = entry;
		this.file = file;
	}

	@Override
	public void onLoaded(JSONObject json) {
		boolean ok = json != null && json.optBoolean("ret");
		// A null reply gives an empty reason, so the toast shows only its fixed failure text.
		String info = ok ? json.optString("img_id") : (json != null ? json.optString("msg") : "");
		activity.uiHandler.obtainMessage(ok ? 1 : 0, new String[] { entry.getKey(), info }).sendToTarget();
	}
}
