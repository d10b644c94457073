/*
 * Handles the "download update" button by asking the update dialog to start the download service.
 */
package selnotia.widget;

import android.view.View;

/**
 * “下载更新”按钮：启动下载服务。
 */
class UpdateDownloadClickListener implements View.OnClickListener {
	final UpdateDialog dialog;

	UpdateDownloadClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.startDownload();
	}
}
