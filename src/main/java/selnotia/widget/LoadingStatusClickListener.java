/*
 * Routes a click on the footer by its current status: ERROR goes to the refresh listener and MORE
 * goes to the load-more listener. LOADING, NO_MORE and HIDDEN do nothing, and so does a status
 * whose listener is unset.
 */
package selnotia.widget;

import android.view.View;

/**
 * 点击列表底部状态：失败时重试，有更多时加载下一页，其余状态不处理。
 */
class LoadingStatusClickListener implements View.OnClickListener {
	final LoadingStatusLayout layout;

	LoadingStatusClickListener(LoadingStatusLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.status == LoadingStatusLayout.ERROR && layout.refreshListener != null) {
			layout.refreshListener.onClick(v);
		} else if (layout.status == LoadingStatusLayout.MORE && layout.loadingMoreListener != null) {
			layout.loadingMoreListener.onClick(v);
		}
	}
}
