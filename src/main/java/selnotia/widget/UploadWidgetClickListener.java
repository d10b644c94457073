/*
 * Handles a click on the image button by opening the widget's upload dialog.
 */
package selnotia.widget;

import android.view.View;

/**
 * 点“图片”按钮时打开上传对话框。
 */
class UploadWidgetClickListener implements View.OnClickListener {
	final ImageUploadWidget widget;

	UploadWidgetClickListener(ImageUploadWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		widget.showUploadDialog();
	}
}
