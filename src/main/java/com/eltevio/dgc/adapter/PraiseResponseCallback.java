/*
 * Applies a praise toggle only after the server confirms it. The flag captured when the request
 * was sent decides the direction, and the label shows the captured count plus or minus one. A
 * false "ret" or a failure only shows a toast.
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
 * 赞或取消赞的应答：服务器确认后才改记下的标记和显示的赞数
 */
class PraiseResponseCallback extends CachedRequest<String> {
	final HotListAdapter adapter;
	final ActFlag flag;
	final String postId;
	final HotListAdapter.HotViewHolder holder;
	final int praiseNum;
	final int position;

	PraiseResponseCallback(HotListAdapter adapter, ActFlag flag, String postId, HotListAdapter.HotViewHolder holder,
			int praiseNum, int position) {
		this.adapter = adapter;
		this.flag = flag;
		this.postId = postId;
		this.holder = holder;
		this.praiseNum = praiseNum;
		this.position = position;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		ResultApi api = new Gson().fromJson(response.body, ResultApi.class);
		if (!api.isRet()) {
			Toast.makeText(adapter.context, "" + api.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		ActFlag current = adapter.flagMap.get(postId);
		// Example with praiseNum 10: a captured praised flag unpraises and shows "赞9"; a missing
		// or unpraised flag praises and shows "赞11".
		if (flag != null && flag.isPraise()) {
			current.setPraise(false);
			holder.praiseText.setText("赞" + (praiseNum - 1));
		} else {
			// The first praise on a post creates its ActFlag and stores it in flagMap, so later
			// toggles find it.
			if (current == null) {
				current = new ActFlag();
				current.setPost_id(postId);
				adapter.flagMap.put(postId, current);
			}
			current.setPraise(true);
			holder.praiseText.setText("赞" + (praiseNum + 1));
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		Toast.makeText(adapter.context, "" + msg, Toast.LENGTH_SHORT).show();
	}
}
