/*
 * Handles a chat-photo upload response: on success, it sends the returned image id as a chat
 * message, and on any failure it shows a toast.
 */
package com.eltevio.dgc.activity;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 聊天照片上传的应答：成功后图片作为消息发出
 */
class ChatPhotoUploadCallback extends CachedRequest<String> {
	final FriendMsgActivity activity;

	ChatPhotoUploadCallback(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		CommUpImgApi api = new Gson().fromJson(response.body, CommUpImgApi.class);
		if (api.isRet()) {
			// The image travels as an ordinary text message in the form [img:<id>].
			activity.sendMessage("[img:" + api.getImg_id() + "]");
		} else {
			Toast.makeText(activity, "图片上传失败:" + api.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		// A transport failure shows the same prefix as a server refusal, followed by the request's
		// message.
		Toast.makeText(activity, "图片上传失败:" + msg, Toast.LENGTH_SHORT).show();
	}
}
