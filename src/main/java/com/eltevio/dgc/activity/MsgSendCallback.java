/*
 * Handles the reply to sending a chat message: when ret is true it clears the input widget and
 * refetches page 0, which also restarts the reload timer through MsgListCallback; otherwise the
 * server message or transport error appears as a toast.
 */
package com.eltevio.dgc.activity;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 发消息的应答：成功后清空输入区并重取最新一页
 */
class MsgSendCallback extends CachedRequest<String> {
	final FriendNewMsgActivity activity;

	MsgSendCallback(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		ResultApi api = new Gson().fromJson(response.body, ResultApi.class);
		if (api.isRet()) {
			activity.postWidget.clear();
			activity.pageIndex = 0;
			activity.loadMessages();
		} else {
			Toast.makeText(activity, "发送失败:" + api.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		Toast.makeText(activity, "发送失败:" + msg, Toast.LENGTH_SHORT).show();
	}
}
