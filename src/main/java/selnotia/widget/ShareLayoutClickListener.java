/*
 * On a click, opens the share popup with the share layout's own context and listener. The two
 * trailing arguments are passed as null.
 */
package selnotia.widget;

import android.view.View;

/**
 * 点击分享条：用它的 PortalInfoProvider 打开分享窗口。
 */
class ShareLayoutClickListener implements View.OnClickListener {
	final CSShareLayout layout;

	ShareLayoutClickListener(CSShareLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		CSShareLayout.showSharePopup(layout.getContext(), layout.listener, null, null);
	}
}
