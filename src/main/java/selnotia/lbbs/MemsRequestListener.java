/*
 * Handles each members request for LbbsMainMemsActivity: onRequestStart sets loading and picks the
 * spinner from page, onParse keeps the raw reply in lastResponse, and onResult merges this page's
 * fans into memberList. On page 0 the whole reply also goes to onMembersLoaded before the fans are
 * parsed, and page is the paging counter shared with the activity.
 */
package selnotia.lbbs;

import android.view.View;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.pindao.VisitorItem;

import java.util.ArrayList;

/**
 * bbs_index_mems2_url 的结果：第一页带管理员（mlist）和自己的权限（pm），
 * 粉丝（ulist）逐页接在后面；不足一页即到末尾。
 */
class MemsRequestListener implements HttpRequester.RequestListener {
	final LbbsMainMemsActivity activity;

	MemsRequestListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loading = true;
		activity.loadResultView.setVisibility(View.GONE);
		if (activity.page == 0)
			activity.loadingView.setVisibility(View.VISIBLE);
		else
			activity.loadingLayout.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		activity.lastResponse = json;
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loading = false;
		activity.loadingView.setVisibility(View.GONE);

		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			if (activity.page == 0) {
				activity.retInfoView.setText("无法获取成员列表！" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
				activity.loadingLayout.hideStatus();
			} else {
				activity.loadingLayout.showError(msg);
			}
			return false;
		}

		if (activity.page == 0)
			activity.onMembersLoaded(json);

		// The code treats memberList after parseMembers as holding only this page: its size is
		// taken as the page count, then it is appended to the earlier list, which is put back in
		// its place.
		ArrayList<VisitorItem> old = activity.memberList;
		activity.parseMembers(json, "ulist");
		int got = activity.memberList.size();
		if (old != null) {
			old.addAll(activity.memberList);
			activity.memberList = old;
		}
		activity.setupMemGrid();

		// Paging ends on a short page; e.g. with pageSize 30, 30 fans move page from 0 to 1, while
		// 7 fans set page to -2 and show no-more.
		if (got < activity.pageSize) {
			activity.page = -2;
			activity.loadingLayout.showNoMore();
		} else {
			activity.page++;
			activity.loadingLayout.showLoadMore();
		}
		return true;
	}
}
