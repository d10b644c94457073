/*
 * Stores the upload reply on the record layout, then posts uploadResultTask to its uiHandler; a
 * null reply is stored as is.
 */
package com.almefen.ui;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 语音上传的返回，交回界面线程处理。
 */
class AudioUploadCallback implements JsonLoadCallback {
	final AudioRecordLayout layout;

	AudioUploadCallback(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onLoaded(JSONObject json) {
		layout.uploadResult = json;
		layout.uiHandler.post(layout.uploadResultTask);
	}
}
