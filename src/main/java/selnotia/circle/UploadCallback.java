/*
 * Takes the logo-upload reply off the UI thread, stores it in uploadResult, and posts
 * uploadResultTask so all view changes happen on the UI thread.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * save_circle_img_url 的回复：存下后交给界面线程的 uploadResultTask。
 */
class UploadCallback implements JsonLoadCallback {
    final CircleInfoActivity activity;

    UploadCallback(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Written before the post, so the value is in place when the posted task runs.
        activity.uploadResult = json;
        activity.handler.post(activity.uploadResultTask);
    }
}
