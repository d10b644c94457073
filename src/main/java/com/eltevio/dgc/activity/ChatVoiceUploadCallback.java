/*
 * Handles a voice-upload response. On success, it sends a second request that posts the uploaded
 * audio as a chat message, which SendMsgResponseCallback handles. Every failure shows a toast.
 */
package com.eltevio.dgc.activity;

import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import org.json.JSONObject;

import selnotia.koudaits.R;

/**
 * 语音上传的应答：成功后把语音作为一条消息发给对方
 */
class ChatVoiceUploadCallback extends CachedRequest<String> {
	final FriendMsgActivity activity;

	ChatVoiceUploadCallback(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		try {
			JSONObject json = new JSONObject(response.body);
			// getBoolean throws when ret is missing, and the catch below shows a plain failure
			// toast.
			if (!json.getBoolean("ret")) {
				Toast.makeText(activity, "语音上传失败:" + json.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params = new RequestParams();
			// msg is empty and the audio goes by xid with kind audio; xlen is 0 when the server
			// omits it.
			params.addParams("uid", activity.userId, "to_uid", activity.fromUid, "msg", "", "xid", json.getString("audio_id"),
					"xlen", json.optLong("xlen"), "xkind", "audio", "s_id", activity.sessionId, "s_udid", activity.userId);
			// Chains the second request; any outcome of it is left to SendMsgResponseCallback.
			new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(activity, R.string.sns_send_msg),
					params, new SendMsgResponseCallback(activity));
		} catch (Exception e) {
			// Also catches a missing audio_id, since getString throws for it.
			Toast.makeText(activity, "语音上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		Toast.makeText(activity, "语音上传失败:" + msg, Toast.LENGTH_SHORT).show();
	}
}
