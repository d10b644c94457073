/*
 * Carries the version reply across threads. onLoaded stores the JSON and posts this object, and
 * run then calls onVersionInfo on the handler's thread.
 */
package selnotia.widget;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * 版本信息的回复，在工作线程收到后转到界面线程。
 */
class UpdateInfoCallback implements JsonLoadCallback, Runnable {
	final UpdateDialog dialog;

	UpdateInfoCallback(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLoaded(JSONObject json) {
		dialog.versionInfo = json;
		// The field is set before the post, so run always sees this reply.
		dialog.handler.post(this);
	}

	@Override
	public void run() {
		dialog.onVersionInfo();
	}
}
