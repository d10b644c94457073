/*
 * Handles the reply to a drawing upload. Every parsed reply reaches onPaintResult with the ret
 * flag, plus the image id on success or the server message otherwise. On success the board is
 * cleared; on rejection a toast appears. A transport failure only shows a toast and never calls
 * onPaintResult.
 */
package com.eltevio.dgc.activity;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 涂鸦上传的应答：成功后清空画板，图片作为消息发出
 */
class PaintUploadCallback extends CachedRequest<String> {
	final FriendMsgActivity activity;

	PaintUploadCallback(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		CommUpImgApi api = new Gson().fromJson(response.body, CommUpImgApi.class);
		activity.onPaintResult(api.isRet(), api.isRet() ? api.getImg_id() : api.getMsg());
		if (api.isRet()) {
			activity.paintBoard.clear();
		} else {
			Toast.makeText(activity, "涂鸦上传失败:" + api.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		Toast.makeText(activity, "涂鸦上传失败:" + msg, Toast.LENGTH_SHORT).show();
	}
}
