/*
 * Forwards an upload result to the image widget. It ignores ok, info and imgId, so success and
 * failure both just call onUploaded.
 */
package selnotia.widget;

/**
 * 上传布局报告结果时通知所属的图片按钮。
 */
class UploadWidgetCallback implements ImageUploadLayout.ImageUploadCallback {
	final ImageUploadWidget widget;

	UploadWidgetCallback(ImageUploadWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onUploadResult(boolean ok, String info, String imgId) {
		widget.onUploaded();
	}
}
