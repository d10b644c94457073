/*
 * Handles the reply to a drawing upload. A true ret clears the board and confirms. A false ret
 * shows the server's msg, and a network failure shows the error text; in both failure cases the
 * drawing stays on the board.
 */
package com.eltevio.dgc.widget;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 画板图片上传的应答：成功后清空画板并提示
 */
class BitmapUploadRequestCallBack extends CachedRequest<String> {
	final WidgetGroupLinearLayout2 layout;

	BitmapUploadRequestCallBack(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		CommUpImgApi api = new Gson().fromJson(response.body, CommUpImgApi.class);
		if (api.isRet()) {
			layout.paintBoard.clear();
			Toast.makeText(layout.context, "涂鸦已上传", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(layout.context, "涂鸦上传失败:" + api.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		Toast.makeText(layout.context, "涂鸦上传失败:" + msg, Toast.LENGTH_SHORT).show();
	}
}
