/*
 * Handles the chat-history response: it marks which messages are the user's own, adds them to the
 * activity's message list in oldest-to-newest order, and shows them scrolled to the end. Error
 * text goes into the loading area.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.UserMsgAdapter;
import com.eltevio.dgc.entity.UserMsgInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONObject;

import java.util.List;

/**
  * 聊天记录的应答：标出自己发的，按时间排好显示，滚到最新一条
 */
class ChatMessagesCallback extends CachedRequest<String> {
	final FriendMsgActivity activity;

	ChatMessagesCallback(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		// Hidden first; the branches below show it again only to display an error.
		activity.loadingLayout.setVisibility(View.GONE);
		try {
			JSONObject json = new JSONObject(response.body);
			// A false ret shows the server's msg in the loading area and leaves the list
			// untouched.
			if (!json.optBoolean("ret")) {
				activity.loadingText.setText("" + json.optString("msg"));
				activity.loadingLayout.setVisibility(View.VISIBLE);
				return;
			}
			List<UserMsgInfo> list = new Gson().fromJson(json.getJSONArray("list").toString(),
					new TypeToken<List<UserMsgInfo>>() { }.getType());
			// 服务器先给最新的：倒过来放，最新的在底下，列表滚到底正好看见
			for (UserMsgInfo info : list) {
				// False whenever userId is null, so no message counts as the user's own then.
				info.bIsOwner = activity.userId != null && activity.userId.equals(info.getUid());
				// addFirst reverses the server order: a response [C, B, A] becomes [A, B, C] in
				// front of anything already in messages.
				activity.messages.addFirst(info);
			}
			activity.totalCount = activity.messages.size();
			// A new adapter is built on each response instead of refreshing an existing one.
			activity.msgAdapter = new UserMsgAdapter(activity, activity.messages);
			activity.msgList.setAdapter(activity.msgAdapter);
			// Selects the last row, the newest message. With 20 rows that is index 19.
			activity.msgList.setSelection(activity.msgAdapter.getCount() - 1);
		} catch (Exception e) {
			// Any parse error, such as a missing list array, ends here.
			activity.loadingText.setText("聊天记录解析失败");
			activity.loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		// Only the text changes; the loading area's visibility stays as it was.
		activity.loadingText.setText("" + msg);
	}
}
