/*
 * Handles the place-search result on the address screen: it hides the progress view, then either
 * binds the places to the list or shows the error text.
 */
package com.almefen.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

/**
 * 地点搜索结束：收起加载框，显示地点列表或出错文字。
 */
class AddressHandler extends Handler {
	final SelectAddressActivity activity;

	AddressHandler(SelectAddressActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		activity.progressLayout.setVisibility(View.GONE);
		// what 1 carries a List of AddressItem and any other what carries a String, matching what
		// AddressSearchCallback sends.
		if (msg.what == 1) {
			activity.addressItems = (List<AddressItem>) msg.obj;
			activity.addressAdapter = new AddressListAdapter(activity, activity.addressItems);
			activity.addressList.setAdapter(activity.addressAdapter);
		} else {
			activity.showError((String) msg.obj);
		}
	}
}
