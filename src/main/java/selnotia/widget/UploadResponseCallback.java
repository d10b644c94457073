/*
 * Receives the audio upload reply on a worker thread, stores it as uploadResult and posts
 * refreshTask to the UI handler.
 */
package selnotia.widget;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * 录音上传的回复在工作线程收到，交给界面线程处理。
 */
class UploadResponseCallback implements JsonLoadCallback {
	final AudioRecordLayout layout;

	UploadResponseCallback(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onLoaded(JSONObject json) {
		layout.uploadResult = json;
		// uploadResult is set first, so the posted task reads this reply.
		layout.uiHandler.post(layout.refreshTask);
	}
}
