/*
 * Turns an image-upload reply into editor input. On success it wraps the server's img_id as a tag
 * with TextImageParser and inserts it into the AudioTextRecord; otherwise it shows a short failure
 * toast.
 */
package selnotia.widget;

import android.widget.Toast;

import selnotia.imgtext.TextImageParser;

import org.json.JSONObject;

/**
 * 图片上传成功后把 [img:id] 标签插进输入框。
 */
class ImageUploadListener implements ImageUploadWidget.Listener {
	final AudioTextRecord record;

	ImageUploadListener(AudioTextRecord record) {
		this.record = record;
	}

	public void onUploaded(int uploadType, JSONObject ret) {
		// A null reply and a reply whose ret flag is missing or false both count as a failed
		// upload.
		if (ret != null && ret.optBoolean("ret")) {
			// Spaces keep the image tag apart from adjacent text.
			record.insertText(" " + TextImageParser.wrapImgTag(ret.optString("img_id")) + " ");
		} else {
			Toast.makeText(record.context, "图片上传失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
