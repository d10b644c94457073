/*
 * Only forwards the click to showUploadDialog; the upload result comes back through
 * LogoUploadListener.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 点图标：弹出上传图标的对话框。
 */
class LogoClickListener implements View.OnClickListener {
	final PindaoHuashuoCreatorActivity activity;

	LogoClickListener(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showUploadDialog();
	}
}
