/*
 * Upload callback for the channel logo. On success it stores the new image id, reloads the logo
 * and closes the upload dialog. On failure it shows a toast that includes the info text when there
 * is any.
 */
package selnotia.lbbs;

import android.widget.Toast;

import selnotia.widget.ImageUploadLayout;

/**
 * 图标上传完：换上新图标并关掉上传框；失败时提示。
 */
class UploadListener implements ImageUploadLayout.ImageUploadCallback {
	final LbbsEditActivity activity;

	UploadListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadResult(boolean ok, String info, String imgId) {
		if (ok) {
			activity.imgId = imgId;
			activity.loadLogo();
			activity.uploadDialog.dismiss();
		} else {
			Toast.makeText(activity, "上传失败！" + (info != null ? info : ""), Toast.LENGTH_SHORT).show();
		}
	}
}
