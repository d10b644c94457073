/*
 * Handles a create-channel response: on success it opens the new channel in DGCLbbsMainActivity,
 * and every outcome shows a toast through ChannelMessageHandler.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;

import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONObject;

import selnotia.lbbs.DGCLbbsMainActivity;

/**
 * 创建频道的应答：成功后打开新频道，失败时说明原因
 */
class CreateChannelCallback extends CachedRequest<String> {
    final ChannelActivity activity;

    CreateChannelCallback(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        try {
            JSONObject json = new JSONObject(response.body);
            if (json.optBoolean("ret")) {
                // Toasts go through the handler, which skips them once the activity is finishing.
                activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "创建成功").sendToTarget();
                Intent intent = new Intent(activity, DGCLbbsMainActivity.class);
                intent.putExtra("kind_id", json.getString("id"));
                // The name is read from the input at response time, so an edit made while the
                // request ran is what gets passed on.
                intent.putExtra("kind", activity.nameInput.getText().toString());
                activity.startActivity(intent);
            } else {
                activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "创建失败:" + json.optString("msg")).sendToTarget();
            }
        } catch (Exception e) {
            // Reached for a body that is not JSON, and also for a missing id.
            activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "创建失败").sendToTarget();
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // Transport failures get the same prefix, followed by the request's message.
        activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "创建失败:" + msg).sendToTarget();
    }
}
