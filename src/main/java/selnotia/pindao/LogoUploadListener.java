/*
 * Receives the upload result. On failure it shows a long toast and returns; on success it stores
 * the id, reloads the logo, and closes the dialog if one exists.
 */
package selnotia.pindao;

import android.widget.Toast;

import selnotia.widget.ImageUploadLayout;

/**
 * 图标上传完：成功就记下图片 id、显示图标、关掉对话框，失败就提示原因。
 */
class LogoUploadListener implements ImageUploadLayout.ImageUploadCallback {
	final PindaoHuashuoCreatorActivity activity;

	LogoUploadListener(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadResult(boolean ok, String info, String imgId) {
		if (!ok) {
			// A null info leaves only the fixed message, so the word null is never shown.
			Toast.makeText(activity, "上传图标失败！" + (info == null ? "" : info), Toast.LENGTH_LONG).show();
			return;
		}
		// imageId is stored before loadLogo, so the logo is loaded for the new id.
		activity.imageId = imgId;
		activity.loadLogo();
		if (activity.uploadDialog != null)
			activity.uploadDialog.dismiss();
	}
}
