/*
 * Ignores the list it receives and has the post screen rebuild its channel list through
 * refreshPindaoList.
 */
package com.almefen.ui;

import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;

import java.util.ArrayList;

/**
 * 频道缓存换了新列表时重新筛选排序。
 */
class PostedPindaoListListener implements PindaoInfoCacher.PindaoListListener {
	final PostedActivity activity;

	PostedPindaoListListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		activity.refreshPindaoList();
	}
}
