/*
 * A text button that runs one upload per dialog. A click lazily builds an ImageUploadLayout keyed
 * to the stored device id and shows it in a MessageDialog with a cancel button. When the layout's
 * upload callback fires, onUploaded closes the dialog, drops the layout and hands the JSON reply
 * to the Listener. The activity from setInitInfo is read only when a layout is created, so setting
 * it later does not reach an existing layout.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import selnotia.store.PrefStore;

import org.json.JSONObject;

/**
 * 输入区里的“图片”按钮：点开一个装着 ImageUploadLayout 的对话框，上传完成后把服务器回复交给 Listener。
 */
public class ImageUploadWidget extends TextView {
	public static String logTag = "ImageUploadWidget-TAG";

	public interface Listener {
		public void onUploaded(int uploadType, JSONObject ret);
	}

	Activity activity = null;
	Listener listener = null;
	ImageUploadLayout uploadLayout = null;
	MessageDialog uploadDialog = null;

	public ImageUploadWidget(Context context) {
		super(context);
		init();
	}

	public ImageUploadWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		setText("图片");
		setOnClickListener(new UploadWidgetClickListener(this));
	}

	/** 拍照、相册和裁剪的结果回到这个 activity。 */
	public void setInitInfo(Activity activity) {
		this.activity = activity;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public ImageUploadLayout getImgUploadLayout() {
		return uploadLayout;
	}

	/** 没有上传布局时建一个，宿主重建后也能接着处理拍照、裁剪的结果。 */
	public void refresh() {
		if (uploadLayout == null) {
			String udid = new PrefStore(getContext()).getValue("ibg_udid");
			uploadLayout = new ImageUploadLayout(getContext());
			// The upload key is the udid with an _img suffix, so abc gives abc_img; a null stored
			// value gives null_img through string concatenation.
			uploadLayout.init(udid, ImageUploadLayout.TYPE_IMAGE, activity, null, udid + "_img");
			uploadLayout.setUploadListener(new UploadWidgetCallback(this));
		}
	}

	void showUploadDialog() {
		refresh();
		// A dialog that is still showing is kept, so repeated clicks do not stack dialogs.
		if (uploadDialog == null || !uploadDialog.isShowing()) {
			uploadDialog = MessageDialog.create(getContext());
			uploadDialog.setTitle("上传图片").setMessageVisibility(View.GONE);
			// Flag 4 is the cancel button, and with a null listener it only closes the dialog.
			uploadDialog.setBody(uploadLayout).setButton(4, null);
			uploadDialog.show();
		}
	}

	/** 上传结束：关掉对话框，丢掉这次的布局，把回复交给 Listener。 */
	void onUploaded() {
		JSONObject ret = uploadLayout.uploadResult;
		// Clearing the layout makes the next refresh build a fresh one for the next upload.
		uploadLayout = null;
		if (uploadDialog != null)
			uploadDialog.dismiss();
		if (listener != null)
			listener.onUploaded(ImageUploadLayout.TYPE_IMAGE, ret);
	}
}
