/*
 * Closes the hot list's "more" popup on a touch outside it and clears the adapter's reference, so
 * a later outside touch finds nothing to close. Returning false leaves the event unconsumed.
 */
package com.eltevio.dgc.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点到“更多”弹窗外面时关掉弹窗
 */
class HotMoreTouchInterceptor implements View.OnTouchListener {
	final HotListAdapter adapter;

	HotMoreTouchInterceptor(HotListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE && adapter.popupWindow != null) {
			adapter.popupWindow.dismiss();
			adapter.popupWindow = null;
		}
		return false;
	}
}
