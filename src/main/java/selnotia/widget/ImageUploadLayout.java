/*
 * Takes a photo or picks one from the gallery, crops it and uploads the result, then reports
 * success, a message and the image id to ImageUploadCallback. Each step is an activity result the
 * host must forward to onActivityResult. A camera or gallery result starts the crop, and a crop
 * result starts the upload. Temp files are named only from fileKey, so the chain survives the
 * layout being rebuilt. pause and resume hold back the final report while the host is not in
 * front.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.store.PrefStore;

import java.io.File;

import org.json.JSONObject;

/**
 * 拍照或从相册选一张图，裁剪后上传到 comm_up_img_url（或 setup 给的地址），
 * 把服务器返回的图片 id 交给 ImageUploadCallback。
 * 临时文件名只由 fileKey 决定，所以宿主重建后新建的布局也能接着处理返回结果。
 */
public class ImageUploadLayout extends LinearLayout {
	public static String logTag = "ImageUploadLayout-TAG";

	/**
	 * TYPE_AVATAR selects the avatar upload URL when none is given, a forced 1:1 crop and 200 px
	 * output; TYPE_IMAGE uses 600 px.
	 */
	public static final int TYPE_IMAGE = 1, TYPE_AVATAR = 2;
	/** 请求码都大于 100，宿主据此把结果转给本布局。 */
	static final int REQ_CAMERA = 101, REQ_ALBUM = 102, REQ_CROP = 103;

	public interface ImageUploadCallback {
		public void onUploadResult(boolean ok, String info, String imgId);
	}

	/**
	 * fileKey names both the temp files and the uploaded file; it stays "upload" unless init sets
	 * it.
	 */
	String uid = null, uploadUrl = null, fileKey = "upload";
	int type = TYPE_IMAGE;
	/**
	 * Both must be positive for the crop intent to get a fixed ratio and output size.
	 */
	int cropX = 0, cropY = 0;
	Activity host = null;
	TextView statusText;
	ImageUploadCallback listener = null;

	/**
	 * Bound to the thread that builds the layout, normally the UI thread.
	 */
	final Handler handler = new Handler();
	JSONObject uploadResult = null;
	/**
	 * paused blocks delivery, and resultPending records that a result arrived during the pause.
	 */
	boolean paused = false, resultPending = false;

	public ImageUploadLayout(Context context) {
		super(context);
		initViews();
	}

	public ImageUploadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.image_upload_layout, this, true);
		statusText = (TextView) findViewById(R.id.upload_status);
		findViewById(R.id.upload_camera).setOnClickListener(new UploadCameraClickListener(this));
		findViewById(R.id.upload_album).setOnClickListener(new UploadAlbumClickListener(this));
	}

	/**
	 * host 收 onActivityResult；url 为 null 时头像用 user_save_tx_url，其他用 comm_up_img_url；fileKey 用作临时文件名。
	 * 头像类型固定裁成正方形。
	 */
	public void init(String uid, int type, Activity host, String url, String fileKey) {
		this.uid = uid;
		this.type = type;
		this.host = host;
		this.uploadUrl = url != null ? url
				: new ServicePathManager(getContext()).buildUrl(type == TYPE_AVATAR ? R.string.user_save_tx_url : R.string.comm_up_img_url);
		// A null fileKey is kept as is, and string concatenation then names the files
		// "null_camera.jpg" and so on.
		this.fileKey = fileKey;
		if (type == TYPE_AVATAR)
			setCropRatio(1, 1);
	}

	/** 裁剪框的宽高比，0 表示不限。 */
	public void setCropRatio(int x, int y) {
		cropX = x;
		cropY = y;
	}

	public void setUploadListener(ImageUploadCallback cb) {
		listener = cb;
	}

	File tmpFile(String suffix) {
		// Falls back to the app cache directory when no img_tmp subdirectory path is available.
		String dir = FileHelper.getSubPathOf(getContext(), "img_tmp");
		if (dir == null)
			dir = getContext().getCacheDir().getAbsolutePath();
		FileHelper.ensureDir(dir);
		// For example, fileKey "upload" and suffix "_crop" give "upload_crop.jpg".
		return new File(dir, fileKey + suffix + ".jpg");
	}

	void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file, which is why the camera branch of
		// onActivityResult does not read the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile("_camera")));
		host.startActivityForResult(intent, REQ_CAMERA);
	}

	void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		host.startActivityForResult(intent, REQ_ALBUM);
	}

	void startCrop(Uri uri) {
		// Target width in pixels: 200 for avatars, 600 otherwise.
		int size = type == TYPE_AVATAR ? 200 : 600;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		if (cropX > 0 && cropY > 0) {
			intent.putExtra("aspectX", cropX);
			intent.putExtra("aspectY", cropY);
			intent.putExtra("outputX", size);
			// Height follows the ratio with integer division: 600 at 4:3 gives 600*3/4 = 450, and
			// an avatar at 1:1 gives 200x200. With no ratio, no size extras are sent.
			intent.putExtra("outputY", size * cropY / cropX);
		}
		intent.putExtra("scale", true);
		// The cropper is asked to write to the EXTRA_OUTPUT file rather than return a bitmap
		// inside the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile("_crop")));
		host.startActivityForResult(intent, REQ_CROP);
		statusText.setText("正在裁剪图片...");
	}

	/** 宿主把请求码大于 100 且成功的结果转到这里。 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(logTag, "onActivityResult req:" + requestCode + " ret:" + resultCode);
		// A cancelled or failed step ends the chain silently; the callback is not called.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQ_CAMERA) {
			startCrop(Uri.fromFile(tmpFile("_camera")));
		} else if (requestCode == REQ_ALBUM && data != null && data.getData() != null) {
			startCrop(data.getData());
		} else if (requestCode == REQ_CROP) {
			// The crop output is read back from the same fileKey-based name that startCrop gave
			// the cropper.
			upload(tmpFile("_crop"));
		}
	}

	void upload(File file) {
		statusText.setText("正在上传图片...");
		// Form fields are uid (the text "null" if init never set it) and img_fmt=jpg, and the file
		// is sent as fileKey + ".jpg".
		new HttpAsyncClient(new PrefStore(getContext())).uploadFile(uploadUrl, fileKey + ".jpg", file,
				new ImageUploadResponse(this), "uid", "" + uid, "img_fmt", "jpg");
	}

	/** 上传返回后在界面线程调用；暂停期间先留着，resume 时再交出。 */
	void deliverResult() {
		if (paused) {
			resultPending = true;
			return;
		}
		resultPending = false;
		JSONObject json = uploadResult;
		// Success needs a non-null response with "ret" true. A null response reports a fixed
		// network-error text as info.
		boolean ok = json != null && json.optBoolean("ret");
		String info = json != null ? json.optString("msg") : "网络异常";
		// The image id is read only on success and is null otherwise.
		String imgId = ok ? json.optString("img_id") : null;
		statusText.setText(ok ? "图片上传成功" : "图片上传失败！" + info);
		// The status text is updated even when no callback is set.
		if (listener != null)
			listener.onUploadResult(ok, info, imgId);
	}

	public void pause() {
		// Results that arrive after this are stored until resume.
		paused = true;
	}

	public void resume() {
		paused = false;
		// A result held during the pause is delivered now, once.
		if (resultPending)
			deliverResult();
	}
}
