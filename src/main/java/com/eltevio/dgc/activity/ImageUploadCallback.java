/*
 * Handles a channel-icon upload response: it stores the returned image id on ChannelActivity and
 * reports the outcome through a handler toast.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 频道图标上传的应答：记下图片 id，创建频道时带上
 */
class ImageUploadCallback extends CachedRequest<String> {
    final ChannelActivity activity;

    ImageUploadCallback(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        CommUpImgApi api = new Gson().fromJson(response.body, CommUpImgApi.class);
        if (api.isRet()) {
            // Kept for the later create request; a failed upload leaves any earlier id in place.
            activity.imageId = api.getImg_id();
            // Sent through the handler, which drops it if the activity is finishing.
            activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "图标已上传").sendToTarget();
        } else {
            activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "图标上传失败:" + api.getMsg()).sendToTarget();
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "图标上传失败:" + msg).sendToTarget();
    }
}
