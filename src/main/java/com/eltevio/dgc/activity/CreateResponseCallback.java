/*
 * Receives the create-channel JSON and hands it to the UI thread by posting the activity's
 * updateRunnable.
 */
package com.eltevio.dgc.activity;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 创建频道的应答（网络线程）：记下结果交给界面线程
 */
class CreateResponseCallback implements JsonLoadCallback {
    final CreatePindaoActivity activity;

    CreateResponseCallback(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Stored before the post, so the runnable reads this response.
        activity.resultJson = json;
        activity.handler.post(activity.updateRunnable);
    }
}
