/*
 * Handles the server answer to a collect or report request on a hot-list post. A false "ret" shows
 * the server's message and changes nothing. Otherwise it finds or creates the post's ActFlag in
 * the adapter's shared flagMap, sets the flag that matches the action, and shows a toast. Network
 * failures only show a toast.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 收藏（action 0）或举报（action 1）的应答：成功后记下标记并提示
 */
class ActResponseCallback extends CachedRequest<String> {
	final HotListAdapter adapter;
	final String postId;
	final int action;

	ActResponseCallback(HotListAdapter adapter, String postId, int action) {
		this.adapter = adapter;
		this.postId = postId;
		this.action = action;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		ResultApi api = new Gson().fromJson(response.body, ResultApi.class);
		if (!api.isRet()) {
			Toast.makeText(adapter.context, "" + api.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Creating the flag on first use lets later lookups for this post find it; a repeated
		// success simply sets the same flag again.
		ActFlag flag = adapter.flagMap.get(postId);
		if (flag == null) {
			flag = new ActFlag();
			flag.setPost_id(postId);
			adapter.flagMap.put(postId, flag);
		}
		// Any action value other than 0 is treated as a report.
		if (action == 0) {
			flag.setCollect(true);
			Toast.makeText(adapter.context, "已收藏", Toast.LENGTH_SHORT).show();
		} else {
			flag.setReport(true);
			Toast.makeText(adapter.context, "已举报", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		Toast.makeText(adapter.context, "" + msg, Toast.LENGTH_SHORT).show();
	}
}
