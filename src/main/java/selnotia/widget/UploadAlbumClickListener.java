/*
 * Handles the upload layout's album button by calling pickFromAlbum.
 */
package selnotia.widget;

import android.view.View;

/**
 * 上传布局的“相册”按钮。
 */
class UploadAlbumClickListener implements View.OnClickListener {
	final ImageUploadLayout layout;

	UploadAlbumClickListener(ImageUploadLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.pickFromAlbum();
	}
}
