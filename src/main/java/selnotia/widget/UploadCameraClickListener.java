/*
 * Handles the upload layout's camera button by calling takePhoto.
 */
package selnotia.widget;

import android.view.View;

/**
 * 上传布局的“拍照”按钮。
 */
class UploadCameraClickListener implements View.OnClickListener {
	final ImageUploadLayout layout;

	UploadCameraClickListener(ImageUploadLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.takePhoto();
	}
}
