/*
 * Red packet key: it only shows a toast saying red packets are not supported.
 */
package com.eltevio.dgc.widget;

import android.view.View;
import android.widget.Toast;

/**
 * 红包：这一版没有支付，只提示
 */
class HbClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	HbClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(layout.context, "暂不支持发红包", Toast.LENGTH_SHORT).show();
	}
}
