/*
 * When a reason is picked in the report dialog, calls submitAction for the stored post position
 * with action 1 and the picked reason text, looked up by which.
 */
package com.eltevio.dgc.adapter;

import android.content.DialogInterface;

/**
 * 热点列表里选了举报原因：以 action 1 举报这个帖子
 */
class HotReportReasonListener implements DialogInterface.OnClickListener {
	final HotListAdapter adapter;
	final int position;
	final String[] items;

	HotReportReasonListener(HotListAdapter adapter, int position, String[] items) {
		this.adapter = adapter;
		this.position = position;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.submitAction(position, 1, items[which]);
	}
}
