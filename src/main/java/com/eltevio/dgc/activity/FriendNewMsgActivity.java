/*
 * Drives a one-to-one chat screen. initData reads the peer's uid, name and tx_id from the
 * launching intent, and the user's id, coordinates and address from preferences. initViews builds
 * the title, the message list and the composer widget, and loadData requests a page of messages. A
 * photo from the camera (request 1) or the gallery (request 2) is added to the composer's
 * localImages and uploaded at once. sendMessage then turns each entry in the widget's
 * uploadedImages into an "[img:...]" tag after the typed text and posts the result together with
 * any recorded voice clip. Each server reply goes to its own callback object, which receives this
 * activity.
 */
package com.eltevio.dgc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.MsgAdapter;
import com.eltevio.dgc.entity.FriendMsgInfo;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.almefen.ui.StorageHelper;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.widget.PostedWidgetGroup;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.widget.CustomTitleLayout;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;
import selnotia.log.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FriendNewMsgActivity extends BaseFragmentActivity {
	private CustomTitleLayout titleLayout;

	/**
	 * This is the folder the camera saves into. onActivityResult joins it with cameraFileName to
	 * find the photo for request code 1.
	 */
	public static final String CAMERA_DIR = Environment
			.getExternalStorageDirectory().getPath()
			+ "/DCIM/Camera";

	PostedWidgetGroup postWidget;

	XListView msgList;

	List<FriendMsgInfo> msgs;

	FriendMsgInfo currentMsg;

	MsgAdapter adapter;

	HttpClient requestHelper;

	String cameraFileName;

	/**
	 * Pages are counted from zero. loadMessages sends begin = pageIndex * pageSize, so with
	 * pageIndex 2 and size 20 it asks for messages starting at item 40.
	 */
	int pageIndex = 0;
	int pageSize = 20;

	String myUid = "";
	private String toUid = "";

	private String friendName = "";

	private String gpsLng = "";

	private String gpsLat = "";

	private String txId;

	private String address = "";

	String draftText = "";

	String messageText = "";

	// 语音媒体id
	String voiceId = "0";

	long voiceLength = 0L;

	private String voiceKind = "";

	ProgressDialog loadingDialog;

	Handler handler = new MsgHandler(this);

	@Override
	protected void initData() {
		setContentView(R.layout.friend_msg_new);
		myUid = AppPreferences.getInstance().getUdid();
		gpsLng = AppPreferences.getInstance().getLongitude();
		gpsLat = AppPreferences.getInstance().getLatitude();
		address = AppPreferences.getInstance().getAddress();

		// getStringExtra returns null for a missing extra, so toUid, friendName and txId can all
		// be null.
		toUid = getIntent().getStringExtra("uid");
		friendName = getIntent().getStringExtra("name");
		txId = getIntent().getStringExtra("tx_id");
	}

	@Override
	protected void initViews() {
		requestHelper = new HttpClient();
		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setMessage("数据加载中...");

		titleLayout = (CustomTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText("与  " + friendName + " 聊天");
		LinearLayout rightLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.msg_refresh_btn, null);
		rightLayout.setOnClickListener(new MsgRefreshClickListener(this));
		titleLayout.getRightExpandLL().addView(rightLayout);

		postWidget = (PostedWidgetGroup) findViewById(R.id.msg_widget);

		postWidget.init(myUid, "audio", null);

		msgList = (XListView) findViewById(R.id.msg_list);
		msgList.setXListViewListener(new MsgListListener(this));

		postWidget.cameraButton.setOnClickListener(new MsgCameraClickListener(this));
		postWidget.albumButton.setOnClickListener(new MsgAlbumClickListener(this));
		postWidget.sendButton.setOnClickListener(new MsgSendClickListener(this));
	}

	@Override
	protected void loadData() {
		loadMessages();
	}

	/**
	 * Posts uid, to_uid, begin and plen, and MsgListCallback handles the reply. Callers change
	 * pageIndex before calling to fetch a different page.
	 */
	final void loadMessages() {
		String url = ImageUrlBuilder.buildUrl(getContext(),
				R.string.sns_get_msgs);

		Log.e("聊天列表:", "uid:" + myUid + "  to_uid:" + toUid + "  begin:"
				+ pageIndex + "   plen:" + pageSize);

		RequestParams params = new RequestParams();
		params.addParams("uid", myUid, "to_uid", toUid, "begin", pageIndex
				* pageSize, "plen", pageSize);

		requestHelper.send(HttpRequest.HttpMethod.POST, url,
				params, new MsgListCallback(this));
	}

	/**
	 * 发送消息
	 */
	final void sendMessage() {
		String url = ImageUrlBuilder.buildUrl(getContext(),
				R.string.sns_send_msg);

		messageText = postWidget.inputEdit.getText().toString();
		if (postWidget.uploadedImages != null) {
			// Each uploaded value becomes a tag on its own line. For example, typed text "hi" with
			// one value "a.jpg" becomes "hi[img:a.jpg]\n".
			for (Map.Entry entry : postWidget.uploadedImages.entrySet()) {
				messageText = messageText + "[img:" + (String) entry.getValue() + "]\n";
			}
		}
		// The voice fields are reset on every send, so a clip is attached only while the widget
		// still holds a voice id other than "0".
		voiceId = "0";
		voiceLength = 0L;
		// With a clip, empty text is allowed. Without one, empty text shows a toast and nothing is
		// sent. Any image tag makes the text non-empty.
		if (postWidget.voiceId != null && !postWidget.voiceId.equals("0")) {
			voiceId = postWidget.voiceId;
			voiceLength = postWidget.voiceLength;
			voiceKind = "audio";
		}
		else {
			if (messageText == null || messageText.length() <= 0) {
				Toast.makeText(getContext(), "发送信息不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		RequestParams params = new RequestParams();
		params.addParams("uid", myUid, "to_uid", toUid, "msg",
				messageText, "xid", postWidget.voiceId, "xlen",
				postWidget.voiceLength, "xkind", "audio", "gps_lng",
				gpsLng, "gps_lat", gpsLat, "addr", address);

		requestHelper.send(HttpRequest.HttpMethod.POST, url,
				params, new MsgSendCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Request code 1 is a camera capture and 2 is a gallery
		// pick.
		if (resultCode == RESULT_OK) {
			String path = "";
			if (requestCode == 1) {
				path = CAMERA_DIR + "/" + cameraFileName;
				uploadImage(path);
				// The same path is used as both key and value.
				postWidget.localImages.put(path, path);
				// The badge shows how many images are pending, for example "2" after two picks,
				// and it is hidden when none remain.
				if (postWidget.localImages != null && postWidget.localImages.size() > 0){
					postWidget.imageCountLayout.setVisibility(View.VISIBLE);
					postWidget.imageCountText.setText(""+postWidget.localImages.size());
				}else{
					postWidget.imageCountLayout.setVisibility(View.GONE);
					postWidget.imageCountText.setText("0");
				}
				postWidget.refreshImageList();
			} else if (requestCode == 2) {
				// The content Uri is resolved to a file path through the MediaStore DATA column.
				// If the cursor, the column or the row is missing, handling stops and nothing is
				// uploaded.
				Uri selectedImageUri = data.getData();

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor imageCursor = getContentResolver().query(
						selectedImageUri, filePathColumn, null, null, null);
				if (imageCursor == null) return;
				int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
				path = (columnIndex >= 0 && imageCursor.moveToFirst()) ? imageCursor.getString(columnIndex) : null;
				imageCursor.close();
				if (path == null) return;
				uploadImage(path);
				postWidget.localImages.put(path, path);
				if (postWidget.localImages != null && postWidget.localImages.size() > 0){
					postWidget.imageCountLayout.setVisibility(View.VISIBLE);
					postWidget.imageCountText.setText(""+postWidget.localImages.size());
				}else{
					postWidget.imageCountLayout.setVisibility(View.GONE);
					postWidget.imageCountText.setText("0");
				}
				postWidget.refreshImageList();
			}
		}
	}

	/**
	 * Copies the image, compressed first if large, into one fixed file on external storage and
	 * posts that file. Every upload reuses the same file, and the callback receives the original
	 * path.
	 */
	private void uploadImage(String path)
	{
		File picFile = new File(path);
		// 300KB以上的图片先压缩再上传
		if (picFile != null) {
			// The size is measured in KB, so 307200 bytes gives 300.0 and is compressed. If
			// compression returns null, the original file is sent instead.
			double fileSize = picFile.length() / 1024.0;
			if (fileSize >= 300) {
				File compressed = compressImage(picFile);
				if (compressed != null) {
					picFile = compressed;
				}
			}
		}
		File receivedFile = new File(Environment.getExternalStorageDirectory()
				.getPath(), "149165_user.jpg");
		// A failure to create the file is only logged, and the copy is still attempted.
		if (!receivedFile.exists()) {
			try {
				receivedFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// If the copy fails, nothing is uploaded, but onActivityResult still adds the path to
		// localImages.
		try {
			FileHelper.copyFile(picFile, receivedFile);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		String url = ImageUrlBuilder.buildUrl(this,
				R.string.comm_up_img_url);

		RequestParams params = new RequestParams();
		params.addParams("file", receivedFile);
		params.addParams("uid", myUid == null ? "150117" : myUid);
		params.addParams("img_fmt", "jpg");
		requestHelper.send(HttpRequest.HttpMethod.POST, url,
				params, new MsgImageUploadCallback(this, path));
	}

	/**
	 * Writes a JPEG at quality 40 named "small_" plus the original name into the image dir and
	 * returns that file. Returns null when file is null or the output cannot be opened or written. The
	 * decoded bitmap is recycled on every path.
	 */
	public File compressImage(File file) {
		Bitmap bitmap = null;
		try {
			if (file != null) {
				bitmap = StorageHelper.decodeSampledBitmap(file.getPath());
				File compressFile = new File(new StorageHelper(this).ensureAppDirectory()
						.getPath(), "small_" + file.getName());
				FileOutputStream out = new FileOutputStream(compressFile);
				try {
					// JPEG quality 40 trades image detail for a smaller upload.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
					out.flush();
				} finally {
					out.close();
				}

				File compressFileDown = new File(new StorageHelper(this)
						.ensureAppDirectory(), "small_" + file.getName());

				Log.e("压缩文件：", "compressFile:" + compressFileDown);
				return compressFileDown;

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return null;
	}
}
