/*
 * Builds the channel screen's list from PindaoPrefs.tjList.
 */
package com.almefen.ui;

import android.os.Handler;
import android.os.Message;

import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoPrefs;

import java.util.ArrayList;

/**
 * 推荐频道请求结束：用拿到的推荐频道建列表。
 */
class SelectPinDaoHandler extends Handler {
	final SelectPinDaoActivity activity;

	SelectPinDaoHandler(SelectPinDaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This is a copy, so changes to pinDaos leave tjList alone; a null tjList gives an empty
		// list before initViews reads it.
		activity.pinDaos = PindaoPrefs.tjList != null ? new ArrayList<PindaoInfo2>(PindaoPrefs.tjList)
				: new ArrayList<PindaoInfo2>();
		activity.initViews();
	}
}
