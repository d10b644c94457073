/*
 * Handles the upload of one chat image, identified by its local path. A successful reply maps that
 * path to the server image id in the post widget's uploadedImages. A rejected or failed upload
 * drops the path from localImages and refreshes the count and the thumbnail list.
 */
package com.eltevio.dgc.activity;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 聊天图片上传的应答：记下图片 id，发消息时带上；失败的图从待发列表去掉
 */
class MsgImageUploadCallback extends CachedRequest<String> {
	final FriendNewMsgActivity activity;
	final String path;

	MsgImageUploadCallback(FriendNewMsgActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		CommUpImgApi api = new Gson().fromJson(response.body, CommUpImgApi.class);
		if (api.isRet()) {
			activity.postWidget.uploadedImages.put(path, api.getImg_id());
		} else {
			failed("" + api.getMsg());
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		failed(msg);
	}

	/**
	 * Shared by server rejection and transport failure, so both remove the image and update the
	 * count and list the same way.
	 */
	void failed(String msg) {
		activity.postWidget.localImages.remove(path);
		activity.postWidget.imageCountText.setText("" + activity.postWidget.localImages.size());
		activity.postWidget.refreshImageList();
		Toast.makeText(activity, "图片上传失败:" + msg, Toast.LENGTH_SHORT).show();
	}
}
