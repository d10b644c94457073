/*
 * Scroll view that calls its listener whenever a scroll change leaves the bottom of its first
 * child in view.
 */
package com.almefen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚到底时通知监听者（相册分页加载）。
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		public void onScrollToBottom();
	}

	OnScrollListener listener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: with a child 2000 tall, a view 800 tall and t at 1200, 2000 >= 2000 fires; it
		// fires again on each later scroll change at the bottom.
		if (listener != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			listener.onScrollToBottom();
		}
	}
}
