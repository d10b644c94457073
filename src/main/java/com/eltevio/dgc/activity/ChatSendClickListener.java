/*
 * Sends whatever is pending in the chat. A finished recording waiting in the playback panel is
 * uploaded, and ChatVoiceUploadCallback then sends the voice message; otherwise the input text
 * goes out through sendMessage.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import java.io.File;

import selnotia.audio.AudioFileCache;
import selnotia.koudaits.R;

/**
 * 发送：有录好待发的语音时先上传语音再发语音消息，否则发输入框里的文字
 */
class ChatSendClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	ChatSendClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Both are needed: a recorder alone, with the playback panel hidden, still sends text.
		if (activity.recorder != null && activity.playRecordLayout.getVisibility() == View.VISIBLE) {
			long length = activity.recordLength;
			// 文件名末尾带上时长（毫秒），服务器据此记下语音长度
			String path = new AudioFileCache(activity).renameFile(activity.recorder.filePath, length);
			RequestParams params = new RequestParams();
			// The upload carries the renamed file and the sender's uid.
			params.addParams("file", new File(path), "uid", activity.userId);
			new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(activity, R.string.comm_up_audio_url),
					params, new ChatVoiceUploadCallback(activity));
			// Cleared as soon as the upload is queued, without waiting for its response, so a
			// second click sends text instead.
			activity.playRecordLayout.setVisibility(View.GONE);
			activity.recorder = null;
			return;
		}
		activity.sendMessage(activity.msgEdit.getText().toString());
	}
}
