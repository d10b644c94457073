/*
 * Acts as both the callback and the Runnable it posts. onLoaded stores saveJson and posts this
 * object to the handler. run clears saving and calls onSaveResult.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * save_card_info_url 的回复：在工作线程收到，转到界面线程处理。
 */
class SaveCardCallback implements JsonLoadCallback, Runnable {
    final MyCardActivity activity;

    SaveCardCallback(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        activity.saveJson = json;
        activity.handler.post(this);
    }

    @Override
    public void run() {
        // Cleared before the result is handled.
        activity.saving = false;
        activity.onSaveResult();
    }
}
