/*
 * Gets the upload reply on a worker thread, stores it in the layout's uploadResult, and posts
 * itself to the layout's handler so that deliverResult runs on the UI thread.
 */
package selnotia.widget;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * 图片上传的回复（{ret, img_id, msg}），在工作线程收到，转到界面线程处理。
 */
class ImageUploadResponse implements JsonLoadCallback, Runnable {
	final ImageUploadLayout layout;

	ImageUploadResponse(ImageUploadLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onLoaded(JSONObject json) {
		// The result is stored before posting so that run finds it when the post is handled.
		layout.uploadResult = json;
		layout.handler.post(this);
	}

	@Override
	public void run() {
		layout.deliverResult();
	}
}
