/*
 * Parses one page of chat messages for the chat screen. Page 0, or no adapter yet, rebuilds the
 * adapter with the new list, scrolls to the end and schedules a RELOAD through MsgHandler, so the
 * newest page is polled while it is shown. Other pages are passed to the adapter's addMessages. A
 * false ret or bad body shows an error in the list.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.adapter.MsgAdapter;
import com.eltevio.dgc.entity.FriendMsgInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * 一页消息的应答：最新一页换掉列表并滚到底，更早的页加在前面；最新页取到后过 15 秒再取
 */
class MsgListCallback extends CachedRequest<String> {
	final FriendNewMsgActivity activity;

	MsgListCallback(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		// The dialog and both refresh indicators are stopped first, so they end on every reply,
		// including one that fails to parse.
		activity.loadingDialog.dismiss();
		activity.msgList.stopRefresh();
		activity.msgList.stopLoadMore();
		try {
			JSONObject json = new JSONObject(response.body);
			if (!json.optBoolean("ret")) {
				activity.msgList.setDataError(json.optString("msg"));
				return;
			}
			List<FriendMsgInfo> list = new Gson().fromJson(json.getJSONArray("list").toString(),
					new TypeToken<LinkedList<FriendMsgInfo>>() { }.getType());
			if (activity.pageIndex == 0 || activity.adapter == null) {
				activity.msgs = list;
				activity.adapter = new MsgAdapter(activity, list);
				activity.msgList.setAdapter(activity.adapter);
				activity.msgList.setSelection(activity.adapter.getCount());
				// Removing any pending RELOAD before posting keeps a single timer; otherwise each
				// refresh would start another 15000 ms loop.
				activity.handler.removeMessages(MsgHandler.RELOAD);
				activity.handler.sendEmptyMessageDelayed(MsgHandler.RELOAD, 15 * 1000);
			} else {
				activity.adapter.addMessages(list);
				activity.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			activity.msgList.setDataError("消息解析失败");
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		activity.loadingDialog.dismiss();
		activity.msgList.stopRefreshOnError();
		activity.msgList.setDataError("" + msg);
	}
}
