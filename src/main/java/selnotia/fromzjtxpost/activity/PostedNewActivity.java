/*
 * Composes and sends a new forum topic: a subject, a body with emoji, images, a recorded audio
 * clip, a location and a target channel (pindao). onCreate reads login state from PrefStore, wires
 * the views and listeners, and then does one of two things: it takes the channel from the
 * launching intent when "label" is 0, or it loads channel lists through initHelpers. Chosen images
 * are kept in AppCache.selectedImages and shown in the grid by refreshImageList. uploadImages then
 * sends each image not yet uploaded, and handleUploadResponse records the server image id in
 * AppCache.imageIds. publish checks the input, appends "[img:id]" tags for uploaded images, clears
 * the shared AppCache maps and calls sendPost.
 */
package selnotia.fromzjtxpost.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerel.tools.entity.ImageItem;

import selnotia.fromzjtxpost.AddressInfo;
import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.AudioPlayLayout;
import selnotia.fromzjtxpost.AudioRecordLayout;
import selnotia.fromzjtxpost.MyGridView;
import selnotia.fromzjtxpost.PostedEmojiInputLayout;
import selnotia.fromzjtxpost.adapter.ImageGridAdapter;
import selnotia.fromzjtxpost.util.RandomHelper;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.BitmapCache;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.log.AsyncJsonTask;
import selnotia.log.BitmapUtil3;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.pindao.ImageLoader;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoPrefs;
import selnotia.store.PrefStore;
import selnotia.widget.CommAlertDialog;
import selnotia.widget.CommEditText;
import selnotia.widget.HuashuoMainImagePreview2;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.TitleSimpleLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements PindaoItemListener so that a changed channel item reaches onItemChanged, which posts
 * a refresh of the channel view.
 */
public class PostedNewActivity extends LbbsBaseActivity implements
		PindaoInfoCacher.PindaoItemListener {
	private CommEditText posted_content;
	private EditText posted_subject;

	// 匿名按钮
	ImageButton invite_nm_btn;

	private PostedEmojiInputLayout mPostedEmoji;
	LinearLayout mPostedKJLayout;
	Button mButton;
	private ImageButton mHBButton; // 音频
	MyGridView invite_gridview;
	ImageGridAdapter imageAdapter;
	List<String> imagePathList;
	TitleSimpleLayout titleLayout;

	String udid3;
	RelativeLayout posted_loc_add; // 发送位置
	public TextView invite_fenxiang;

	LinearLayout pindaoMenuLayout;
	private PindaoPrefs pindaoManager;
	PopupWindow popupWindow;
	private LinearLayout layout;
	AlertDialog alertDialog;// 提示框添加图片
	private ImageView img_Del;
	private String mAudioDir;

	PrefStore dbStore;

	public static int[] imageSizeLevels = { 120, 250, 500, 1000, 3000 };
	/**
	 * Appended to the remote file name in uploadImage, so "149165_user" is uploaded as
	 * "149165_user.jpg".
	 */
	public static String imageSuffix = ".jpg";
	ImageLoader pindaoHelper;
	AudioRecordLayout mAudioRecordLayout = null;// 录音
	long mAudioSeconds = 0;

	AudioPlayLayout mAudioPlayLayout = null;// 播放
	RelativeLayout mAudioPlayArea;// 播放音频布局

	/**
	 * mXid and mXLen are sent as the "xid" and "xlen" fields by publish through sendPost.
	 */
	String mXid = "0";// 音频id
	String mXKind = "wav";// 后缀
	long mXLen = 0;// 音频长度
	boolean mBusy = false;
	com.net.android.widget.e loadingDialog = null;// 弹出框

	// 是否匿名发表话题
	boolean mAnoymousPost = false;

	RelativeLayout invite_select_pindao;

	int pending_uploads = 0;
	String source_id = null;
	ImageUploadLayout.ImageUploadCallback mImageUploadCb = null;
	String mPostUrl = null;
	HttpAsyncClient mPostClient = null;
	JSONObject mResultJO = null;

	File userImageFile;

	/**
	 * Reassigned for every image that uploadImages prepares. handleUploadResponse copies whatever
	 * it holds at that moment into the image loader's cache.
	 */
	File mCompressedFile = null;// 压缩后的file
	/**
	 * handleUploadResponse uses this as the key under which the returned image id is stored in
	 * AppCache.imageIds.
	 */
	String mUploadedFile = null;
	boolean uploading = false;
	final Runnable mDelayedTask = new UploadResultTask(this);
	/**
	 * onCreate assigns this to mImageUploadCb, so every upload outcome reported by
	 * handleUploadResponse reaches PostImageUploadCallback.
	 */
	protected ImageUploadLayout.ImageUploadCallback mICb = new PostImageUploadCallback(this);

	final Handler handler = new Handler();
	final Runnable refresh_image = new RefreshImageTask(this);

	JSONObject mResponseJO = null;
	HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
	HashMap<String, Integer> indexMap2 = new HashMap<String, Integer>();

	private String photoFileName;// 照相路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; Android rejects window features
		// requested after content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.posted_layout);

		// The default channel below is read from the static PindaoPrefs.savedPindaos list, so the
		// prefs are loaded before that read.
		pindaoManager = new PindaoPrefs(this);
		pindaoManager.load();

		AppCache.postedActivity = PostedNewActivity.this;// 赋值
		dbStore = new PrefStore(this);
		// netClient is used for the location lookup and the final post, and mPostClient for image
		// uploads. fetchNearbyLocations later replaces dbStore and netClient with new instances.
		netClient = new HttpAsyncClient(dbStore);
		mPostClient = new HttpAsyncClient(dbStore);

		// checkLogin fills udid and udid3, which the audio file name below depends on. Its return
		// value is ignored: when the user is not logged in a dialog is shown, but onCreate still
		// finishes.
		checkLogin();
		posted_loc_addr = (TextView) findViewById(R.id.posted_loc_addr);
		invite_fenxiang = (TextView) findViewById(R.id.invite_fenx);

		// 判断是否有默认分享频道
		ArrayList<PindaoInfo2> pinDaoList = PindaoPrefs.savedPindaos;
		// When channels were saved before, the first one becomes the default target; publish
		// refuses to send while pindaoId is null or blank.
		if (null != pinDaoList && pinDaoList.size() > 0) {
			PindaoInfo2 pindao = pinDaoList.get(0);
			AppCache.selectMap.put("selectPindao", pindao.title);
			invite_fenxiang.setText(pindao.title);
			pindaoId = pindao.id;
		}

		posted_subject = (EditText) findViewById(R.id.posted_subject);
		posted_content = (CommEditText) findViewById(R.id.posted_content);
		invite_nm_btn = (ImageButton) findViewById(R.id.invite_nm_btn);
		invite_nm_btn.setOnClickListener(new AnonymousPostClickListener(this));

		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle(getResources().getString(
				R.string.dgc_pindao_op_new_post));
		titleLayout.setRetListener(new TitleBackListener(this));

		mPostedKJLayout = (LinearLayout) findViewById(R.id.posted_kj_ly);
		// 添加图片按钮
		mButton = (Button) findViewById(R.id.posted_kj);
		mButton.setTag(false);
		mButton.setOnClickListener(new AddImageClickListener(this));

		// 表情按钮
		mPostedEmoji = (PostedEmojiInputLayout) findViewById(R.id.posted_bq);
		mPostedEmoji.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.posted_bq));
		mPostedEmoji.setListener(new EmojiSelectListener(this));
		//音频按钮
		mHBButton = (ImageButton) findViewById(R.id.posted_hb);
		mHBButton.setOnClickListener(new AudioButtonClickListener(this));

		mAudioPlayArea = (RelativeLayout) findViewById(R.id.audio_play_area);
		mAudioPlayArea.setVisibility(View.GONE);

		img_Del = (ImageView) findViewById(R.id.del);
		img_Del.setOnClickListener(new AudioDeleteClickListener(this));
		mAudioPlayLayout = (AudioPlayLayout) this
				.findViewById(R.id.audio_play);

		mAudioRecordLayout = (AudioRecordLayout) this
				.findViewById(R.id.posted_yy);

		// The recording name joins udid3, a fixed label, "1" and mAudioSeconds, which is still 0
		// here. For example, udid3 "abc" gives "abc_话题语音_1_0.wav".
		mAudioRecordLayout.init(udid3 + "_" + "话题语音" + "_1"
				+ "_" + mAudioSeconds + ".wav", mAudioDir, null);

		mAudioRecordLayout.setListener(new AudioRecordFinishListener(this));

		fetchNearbyLocations();

		posted_loc_add = (RelativeLayout) findViewById(R.id.posted_loc_add);
		posted_loc_add.setOnClickListener(new LocationClickListener(this));

		invite_select_pindao = (RelativeLayout) findViewById(R.id.posted_pindao);
		invite_select_pindao.setOnClickListener(new PindaoSelectClickListener(this));
		titleLayout.showButtons(true, true);
		titleLayout.setOPText("发送", 18,
				R.color.post_send);

		titleLayout.setOPListener(new SendClickListener(this));

		// Upload results are routed through mImageUploadCb, which from here on is the same object
		// as mICb.
		mImageUploadCb = mICb;

		invite_gridview = (MyGridView) findViewById(R.id.invite_gridview);

		// 屏蔽选中背景
		invite_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 最后的添加图片显示
		ImageView addpic = new ImageView(PostedNewActivity.this);
		addpic.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.add_ico));

		// At creation the grid has no children, so the list starts with a single "" entry. That
		// entry is the add-picture slot, and refreshImageList always keeps it last.
		if (invite_gridview.getChildCount() == 0) {
			imagePathList = new ArrayList<String>();
			imagePathList.add("");
			imageAdapter = new ImageGridAdapter(PostedNewActivity.this,
					imagePathList);
			invite_gridview.setAdapter(imageAdapter);
		}

		invite_gridview.setOnItemClickListener(new ImageGridItemClickListener(this));

		// "label" defaults to 1. Only 0 takes the channel from the intent and locks the selector.
		// Any other value runs initHelpers, which also registers both broadcast receivers.
		int index = getIntent().getIntExtra("label", 1);
		if (index == 0)
			applyIntentPindao();
		else
			initHelpers();

	}

	private void applyIntentPindao() {
		// Reads the channel name from the "kind" extra and its id from "kind_id". Removing the
		// click listener at the end keeps the user from picking another channel.
		Intent intent = getIntent();
		String pindao_name = intent.getStringExtra("kind");
		String pindao_id = intent.getStringExtra("kind_id");
		AppCache.selectMap.put("selectPindao",
				pindao_name);
		
		pindaoId = pindao_id;
		invite_fenxiang.setText(pindao_name);
		invite_select_pindao.setOnClickListener(null);
	}

	void insertEmoji(String et) {
		// A null emoji string is ignored. With a valid cursor the text is inserted at it; a cursor
		// that is negative or at or past the end appends instead. For example, in "abc" a cursor
		// at 3 appends and a cursor at 1 inserts after "a". Either way the cursor ends at the end
		// of the text.
		if (et != null) {
			int index = posted_content.getSelectionStart();
			Editable editable = posted_content.getEditableText();
			if (index < 0 || index >= editable.length()) {
				editable.append(et);
			} else {
				editable.insert(index, et);
			}
			posted_content.setText(posted_content.getText());

			// 输入表情前的光标位置
			index += et.length();

			// 光标移到末尾
			if (posted_content.getText() != null)
				posted_content.setSelection(posted_content.getText().length());
		}

	}

	void showProgressDialog() {

		loadingDialog = com.net.android.widget.e.a(this);
		loadingDialog.a(new LoadingCancelListener(this));

		// Key presses on the loading dialog go to LoadingKeyListener before it is shown.
		loadingDialog.setOnKeyListener(new LoadingKeyListener(this));
		loadingDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request 1 adds the file at AppCache.imageDir/photoFileName. Key and value are the
			// same path, and the LinkedHashMap keeps insertion order, so the grid shows images in
			// the order chosen; picking the same path again only overwrites its entry.
			if (requestCode == 1) {

				if (AppCache.selectedImages == null) {
					AppCache.selectedImages = new LinkedHashMap<String, String>();
					AppCache.selectedImages.put(AppCache.imageDir
							+ "/" + photoFileName,
							AppCache.imageDir
									+ "/" + photoFileName);
				} else {// 取到值
					AppCache.selectedImages.put(AppCache.imageDir
							+ "/" + photoFileName,
							AppCache.imageDir
									+ "/" + photoFileName);
				}
				// Refreshing first puts the new image in the grid. uploadImages then skips every
				// path that already has an id in AppCache.imageIds, so only the new image is sent.
				refreshImageList();// 添加进入图片
				uploadImages();
			} else if (requestCode == 2) {

				// Request 2 resolves the returned content URI to a file path through the
				// MediaStore DATA column. The cursor has to be moved to its first row before
				// getString can read it.
				Uri originalUri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };

				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				// 按我个人理解 这个是获得用户选择的图片的索引值
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				Log.e("uri", originalUri.toString() + ":"
						+ originalUri.getPath() + "\n---path:" + path);

				if (AppCache.selectedImages == null) {
					AppCache.selectedImages = new LinkedHashMap<String, String>();
					AppCache.selectedImages.put(path, path);
				} else {
					AppCache.selectedImages.put(path, path);
				}

				refreshImageList();// 添加进入图片
				uploadImages();

			}
		}
		// The 99/99 result carries a list of ImageItem. For each one the original path is used,
		// falling back to the thumbnail path when the original is empty.
		if (requestCode == 99 && resultCode == 99) {
			@SuppressWarnings("unchecked")
			List<ImageItem> sList = (List<ImageItem>) data
					.getSerializableExtra("chosen_photos_data");

			String[] selectedData = new String[sList.size()];
			for (int i = 0; i < sList.size(); i++) {
				String data2 = sList.get(i).getOrigin_path();
				if (TextUtils.isEmpty(data2)) {
					data2 = sList.get(i).getThumbnail_path();
				}
				selectedData[i] = data2;

				com.ixmerel.tools.f.e.b("" + selectedData[i]);
			}

		}

	}

	/**
	 * 是否登录
	 */
	boolean checkLogin() {// 判断是否登陆
		// The user counts as logged in only when the stored "login_phone" equals "ibg_udid"; when
		// login_phone is null the check fails. Both values are also copied into udid and udid3 for
		// later use.
		String usr_id = dbStore.getValue("login_phone");
		udid = dbStore.getValue("ibg_udid");
		udid3 = udid;
		Logger.info("PostedNewActivity-tag", "udid:" + usr_id
				+ " ibg_udid:" + udid);
		if (usr_id != null && usr_id.equals(udid)) {
		} else {
			CommAlertDialog.create(PostedNewActivity.this)
					.setTitle("请先登录帐号").setMessage("登录后才可以发表话题")
					.addButton("确定", 1, new LoginConfirmListener(this))
					.addButton("取消", 4, new LoginCancelListener(this))
					.show();

			return false;
		}
		return true;

	} 

	public void publish() { // 发帖

		String usr_id = dbStore.getValue("ibg_udid");

		String pindao_id = pindaoId;// 频道id
		String subject = posted_subject.getText().toString();

		String content = posted_content.getText().toString();

		Map<String, String> disimapths = AppCache.selectedImages;

		// The post is rejected only when both parts are too short: a trimmed subject under 2
		// characters and trimmed content under 10. For example, subject "a" with content "hello
		// world!" (12 characters) passes.
		if ((subject == null || subject.trim().length() < 2)
				&& (content == null || content.trim().length() < 10)) {
			Toast.makeText(PostedNewActivity.this, "标题长度必须大于2(含2)",
					Toast.LENGTH_SHORT).show();
			return;
		}

		StringBuffer imgStr = new StringBuffer();

		double gps_lng = 0;
		double gps_lat = 0;
		Map<String, String> gm = AppCache.imageIds;

		// The bound is size() - 1 so the trailing "" add slot is skipped. Only images that already
		// have a server id contribute a tag; uploaded ids 11 and 12 append "\n[img:11]\n[img:12]".
		for (int i = 0; i < imagePathList.size() - 1; i++) {
			Log.e("---ID---", gm.get(imagePathList.get(i)) + "");
			String imgId = gm.get(imagePathList.get(i));
			if (imgId != null) {

				imgStr.append("\n[img:" + imgId + "]");
			}
		}
		content += imgStr.toString();
		String xid = mXid;
		long xlen = mXLen;
		
		boolean nmPost = mAnoymousPost;
		
		// The channel check comes before the shared caches are cleared, so a rejected post keeps
		// the user's selections.
		if (!(pindao_id != null && !pindao_id.trim().equals(""))) {
			Toast.makeText(PostedNewActivity.this, "请选择频道再发帖",
					Toast.LENGTH_SHORT).show();
			return;
		}
		

		// 清空
		AppCache.imageIds.clear();
		AppCache.tempMap.clear();

		AppCache.selectMap.clear();
		if (AppCache.selectedImages != null) {
			AppCache.selectedImages.clear();
		}

		Log.e("发帖", "--------------------");
		
		String location = posted_loc_addr.getText().toString();
		// An empty address, or the placeholder "所在位置", is sent as "未知".
		if (location == null || location.trim().equals("")
				|| (location.trim().equals("所在位置")))
			location = "未知";

		sendPost(usr_id, subject, gps_lng, gps_lat, location, pindao_id,
				content, xid, xlen + "", nmPost);

		
	}

	public TextView posted_loc_addr;
	
	/**
	 * Rebuilds the grid list from the values of AppCache.selectedImages in insertion order and
	 * appends the "" add slot, so the slot is present even when nothing is selected.
	 */
	public void refreshImageList() {

		imagePathList.clear();// 移除
		Map<String, String> gmImageIds = AppCache.selectedImages;
		if (gmImageIds != null) {
			for (Map.Entry<String, String> entry : gmImageIds.entrySet()) {
				((List<String>) imagePathList).add(entry.getValue());
				Log.e("new -------------------", entry.getKey());
			}
		}

		imagePathList.add("");
		imageAdapter.setItems(imagePathList);
		imageAdapter.notifyDataSetChanged();
	}

	public void uploadImages() {// 上传尚未上传的图片

		Log.e("------------->", "------------->");

		String imagecache_path = FileHelper.getDirPath(this,
				"img_tmp");

		// With no selection at all the method returns at once; nothing is uploaded.
		if (AppCache.selectedImages != null) {
			try {
				File.createTempFile("img_capture", ".jpg",
						new File(imagecache_path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return;
		}

		dbStore.getValue("ibg_udid");
		Set<String> disimapths = AppCache.selectedImages.keySet();
		Map<String, String> gmImageIds = AppCache.imageIds;

		for (String path : disimapths) {
			// Paths that already have an image id were uploaded earlier and are skipped.
			if (gmImageIds.get(path) != null)
				continue;

			File f = new File(path);
			// The size is measured in KB. A 300 KB file gives 300.0 > 250.0 and is recompressed; a
			// 200 KB file is uploaded as it is.
			if (f != null && (f.length() / 1024.) > 250.0) {

				mCompressedFile = compressImage(f);
			} else {
				mCompressedFile = f;
			}
			// 处理存储空间
			String s = RandomHelper.randomString(10);
			String newFileDir = android.os.Environment
					.getExternalStorageDirectory().getPath()
					+ "/ss/149165_user.jpg";

			// Each image gets its own directory, named from the month, the day and 10 random
			// characters, with a fixed file name inside. This keeps copies made for in-flight
			// uploads from overwriting each other.
			String newFileSizeDir = android.os.Environment
					.getExternalStorageDirectory().getPath()
					+ "/"
					+ new SimpleDateFormat("MM_dd").format(new Date()) + s;
			boolean b = new File(newFileSizeDir).mkdir();

			userImageFile = new File(newFileSizeDir + "/"
					+ "149165_user.jpg");
			Log.e("newFileDir目录：", newFileDir + "  file:"
					+ userImageFile.exists());
			if (!userImageFile.exists()) {

				try {
					b = userImageFile.createNewFile();// 创建
					Logger.info("PostedNewActivity-tag", "create file:"
							+ userImageFile.getAbsolutePath() + " ret:" + b);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			// If the copy fails, this image is skipped and the loop goes on with the next path.
			try {
				FileHelper.copyFile(mCompressedFile, userImageFile);
			} catch (IOException e1) {
				e1.printStackTrace();
				continue;
			}

			// The original selection path is passed along so the response can be matched back to
			// its grid entry.
			uploadImage("149165_user", userImageFile, dbStore.getValue("ibg_udid"), path);

		}
	}

	/**
	 * 发帖时，压缩图片
	 */
	public File compressImage(File f) {
		// Decodes the image with BitmapUtil3 and re-encodes it as JPEG at quality 40 into the
		// cache directory as "small_" plus the original name. It returns null when f is null or
		// the output file cannot be opened. The stream is closed in finally on every path.
		FileOutputStream fos = null;
		File fileCompress = null;
		Bitmap smallBmp = null;
		if (f != null) {
			try {
				Log.e("压缩前：", f.length() / 1e6 + "\n目录：" + f.getPath());
				// 进行处理
				smallBmp = BitmapUtil3.decodeFile(f.getPath());
				fos = new FileOutputStream(new File(BitmapUtil3
						.getCacheDir(), "small_" + f.getName()));
				smallBmp.compress(Bitmap.CompressFormat.JPEG, 40, fos);

				fileCompress = new File(BitmapUtil3
						.getCacheDir(), "small_" + f.getName());
				Log.e("压缩后：", fileCompress.length() / (1024 * 1024.0) + "\n目录："
						+ fileCompress.getPath());
				smallBmp.recycle();
			} catch (FileNotFoundException e) {
			} finally {
				if (null != smallBmp) {
					smallBmp.recycle();
				}
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fileCompress;
	}

	public void uploadImage(String remote_uid, File f, String usr_id,
			String path) {
		// The upload URL comes from a string resource. The file is sent under the name remote_uid
		// + ".jpg", with form fields "uid" and "img_fmt" = "jpg".
		ServicePathManager manager = new ServicePathManager(this);
		mPostUrl = manager.getUrl(R.string.comm_up_img_url);
		Log.e("---mPostUrl---->", mPostUrl);

		mPostClient.upload(mPostUrl, remote_uid + imageSuffix, f,
				new UploadResponseCallback(this, path, f), "uid", usr_id, "img_fmt", "jpg");

	}

	// 图片ID
	String imgId = null;

	/**
	 * Reads the response stored in mResultJO. Success requires a "ret" value of true; the returned
	 * "img_id" is then stored in AppCache.imageIds for publish to read, and the grid is redrawn.
	 */
	void handleUploadResponse() {
		JSONObject jo = mResultJO;
		try {
			if (jo != null && jo.getBoolean("ret")) {
				imgId = jo.getString("img_id");
				Log.e("图片上传成功,图片ID：", imgId);
				AppCache.imageIds.put(mUploadedFile, imgId);

				imageAdapter.notifyDataSetChanged();

				// 存入到本地文件
				if (mCompressedFile != null && mCompressedFile.exists()
						&& mImageLoader != null) {
					File dstFile = new File(FileHelper.getDirPath(
							this, mImageLoader.cacheDirName) + "/" + imgId
							+ BitmapCache.FILE_SUFFIX);
					FileHelper.copyFile(mCompressedFile, dstFile);
				}

				mImageUploadCb.onUploaded(true, "upload success", imgId);
			} else {
				// On failure the server's "msg" is added to the toast when a response exists.
				// imgId keeps whatever value it had from an earlier upload, and that value is
				// passed to the callback.
				String hint = "";
				if (jo != null) {
					hint = "原因：" + jo.getString("msg");
				}
				Toast.makeText(PostedNewActivity.this, "图片上传失败！" + hint,
						Toast.LENGTH_SHORT).show();
				mImageUploadCb.onUploaded(false, hint, imgId);
			}
		} catch (Throwable ee) {
			Logger.info("Uploading", ee.getLocalizedMessage() + "");
			mImageUploadCb.onUploaded(false, ee.getLocalizedMessage(), imgId);

			ee.printStackTrace();
		}

	}

	HttpAsyncClient netClient;

	public void sendPost(String uid, String subject, double gps_lng,
			double gps_lat, String location, String pindao_id, String content,
			String xid, String mXLen, boolean nm_post) {

		// The parameters are alternating key and value pairs. "img_id" is always 0 because images
		// travel as tags in content, and the anonymous flag is sent as "yes" or "no".
		Object[] params = { "uid", uid, "subject", subject, "kind_id",
				pindao_id, "content", content, "gps_lng", gps_lng, "gps_lat",
				gps_lat, "addr", location, "img_id", 0, "xid", xid, "xkind",
				"wav", "xlen", mXLen, "nm_post", nm_post ? "yes" : "no" };
		netClient.post(R.string.new_post_plus_url,
				new PostResponseCallback(this, uid, content, subject, pindao_id),
				params);
	}

	double gps_lng;
	double gps_lat;
	String loc_addr;
	List<AddressInfo> addr_list = new ArrayList<AddressInfo>();
	public String pindaoId = null;

	/**
	 * loadLocation fills gps_lng, gps_lat and loc_addr first, so the coordinates placed in the
	 * query are current. The reply is handled by NetResponseCallback.
	 */
	public void fetchNearbyLocations() {
		dbStore = new PrefStore(this);
		netClient = new HttpAsyncClient(dbStore);
		loadLocation();

		Log.e("经纬度：", gps_lng + ":" + gps_lat);
		String url = "http://apis.juhe.cn/baidu/getLocate?key="
				+ "YOUR_JUHE_API_KEY"
				+ "&dtype=json&lng="
				+ gps_lng
				+ "&lat="
				+ gps_lat
				+ "&r=200&cid=&page=2&pnums=50";
		netClient.get(url, new NetResponseCallback(this, url));

	}

	void loadLocation() {
		double d = 0;
		SelnotiaApplication app = (SelnotiaApplication) getApplication();

		// Each global is read in its own try. A missing or non-Double value fails the unboxing or
		// the cast, is logged, and leaves the field unchanged.
		try {
			d = (Double) app.getGlobal("gps_lng");
			gps_lng = d;
		} catch (Exception e) {
			Logger.info("PostedNewActivity-tag", "" + (e == null ? "null"
					: e.getLocalizedMessage()) + "");
		}
		try {
			d = (Double) app.getGlobal("gps_lat");
			gps_lat = d;
		} catch (Exception e) {
			Logger.info("PostedNewActivity-tag", "" + (e == null ? "null"
					: e.getLocalizedMessage()) + "");
		}
		try {
			loc_addr = (String) app.getGlobal("loc_addr");
		} catch (Exception e) {
			Logger.info("PostedNewActivity-tag", "" + (e == null ? "null"
					: e.getLocalizedMessage()) + "");
		}

		// 没有定位结果时读取上次保存的位置
		if (Math.abs(gps_lng) + Math.abs(gps_lat) < 0.1) {
			Logger.info("PostedNewActivity-tag", "from the selnotiaDb  get last gps_info!");
			String lng, lat;

			double llng = 0.0, llat = 0.0;
			lng = dbStore.getValue("gps_lng");
			lat = dbStore.getValue("gps_lat");
			// A stored value that is not numeric becomes 0.0. The stored pair replaces the current
			// coordinates only when both strings exist.
			llng = StringUtil.isNumeric(lng) ? Double.parseDouble(lng)
					: 0.0;
			if (StringUtil.isNumeric(lat)) {
				llat = Double.parseDouble(lat);
			}

			loc_addr = dbStore.getValue("loc_addr");

			if (lng != null && lat != null) {
				gps_lng = llng;
				gps_lat = llat;

				// A null address, the text "null", or one shorter than 3 characters is replaced by
				// "未知地点".
				if (loc_addr == null || loc_addr.equals("null")
						|| loc_addr.length() < 3) {
					loc_addr = "未知地点";
				}
				String addr = loc_addr + "(" + StringUtil.format(llng, 2) + ","
						+ StringUtil.format(llat, 2) + ")";
			}

		}

		String addr = ((loc_addr == null || loc_addr.equals("null")
				|| loc_addr.length() < 3) ? "未知地点" : loc_addr)
				+ "(" + StringUtil.format(gps_lng, 3)
				+ "," + StringUtil.format(gps_lat, 3)
				+ ")";

	}

	PindaoInfoParser pindaoDataset = null;
	PindaoInfoCacher pindaoDb = null;
	ArrayList<PindaoInfo2> allPindaos = null;
	ArrayList<PindaoInfo2> huashuoPindaos = null;

	CutImageLoader mImageLoader = null;

	HttpRequester mainHelper = null;
	HttpRequester addHelper = null;
	HttpRequester tabHelper = null;
	HttpRequester pdHelper = null;

	PostOpMode opFlag = PostOpMode.INTO_ADD;
	PostOpMode opFlag2 = PostOpMode.INTO_TAB;

	/**
	 * opFlag and opFlag2 steer PindaoRefreshReceiver: INTO_ADD triggers a full reload, INTO_PD
	 * only a view refresh, and INTO_TAB neither.
	 */
	public enum PostOpMode {
		INTO_PD, INTO_PD2, INTO_ADD, INTO_TAB
	}

	PindaoInfoCacher.DataLoadListener pindaoCallback = new PindaoDataLoadListener(this);

	ImageLoader.LoadListener pindaoListener = new PindaoListListener(this);

	public void loadDefaultPindao() { 
		// The first channel of kind "huashuo_pd" becomes the default. With none, pindaoId is null
		// and the hint text "请选择频道" is shown, so publish will refuse to send.
		huashuoPindaos = filterPindaos("huashuo_pd");
		AppCache.pindaoList = huashuoPindaos;
		boolean hasPindao = huashuoPindaos != null && !huashuoPindaos.isEmpty();
		pindaoId = hasPindao ? huashuoPindaos.get(0).id : null;  
		
		invite_fenxiang.setText(hasPindao ? huashuoPindaos.get(0).title : "请选择频道");
		AppCache.selectMap
				.put("selectPindao",
						hasPindao ? huashuoPindaos.get(0).title : "请选择频道");

		LayoutInflater inflater = getLayoutInflater();
		pindaoMenuLayout = (LinearLayout) inflater.inflate(
				R.layout.home_menu_layout1, null, false);
		pindaoListView = (ListView) pindaoMenuLayout
				.findViewById(R.id.home_menu_list1);
		pindaoListView.setOnItemClickListener(new PindaoItemClickListener(this));

	}
	
	public void onPindaoMessage(String msg) {
	}

	@Override
	public void onItemChanged(PindaoInfo2 pd) {
		Logger.info("PostedNewActivity-tag", "into imageChanged:"
				+ (pd == null ? null : pd.title));

		refreshPindaoView();
	}

	ListView pindaoListView;

	void refreshPindaoView() {
		addHelper.handler.post(new PindaoViewRefreshTask(this));
	}

	public void reloadPindaoData() {
		Logger.debug("PostedNewActivity-tag", "into refreshData()");

		allPindaos = pindaoDb.getAllPindaos();

		refreshPindaoList();
	}

	public ArrayList<PindaoInfo2> filterPindaos(String kind) {
		// Always returns a list, which is empty when allPindaos is null. Prefixing with "" turns a
		// null kind into the text "null" before comparing.
		ArrayList<PindaoInfo2> xret = new ArrayList<PindaoInfo2>();

		for (int i = 0; allPindaos != null && i < allPindaos.size(); i++) {
			PindaoInfo2 pd = allPindaos.get(i);

			if (("" + kind).equals(pd.kind))
				xret.add(pd);
		}

		return xret;
	}

	public void refreshPindaoList() {
		huashuoPindaos = filterPindaos("huashuo_pd");
		AppCache.pindaoList = huashuoPindaos;

		// The list is updated here, but the view update is posted to delayHandler.
		delayHandler.post(new PindaoListRefreshTask(this));
	}

	final Handler mainHandler = new Handler();
	final Handler delayHandler = new Handler();

	int resumeCount = 0;

	@Override
	public void onResume() {
		Logger.info("PostedNewActivity-tag", "onResume()");

		super.onResume();

		// Counts how often the screen has been resumed.
		resumeCount++;

		if (pindaoDb == null) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	String refreshAction = null;
	BroadcastReceiver refreshReceiver = new PindaoRefreshReceiver();

	void registerRefreshReceiver() {
		refreshAction = getResources().getString(
				R.string.pindao_list_need_refresh);

		IntentFilter ift = new IntentFilter(refreshAction);
		registerReceiver(refreshReceiver, ift);
	}

	class PindaoRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// op "back" closes the screen. "save" stores the channels and resets both flags to
			// INTO_TAB. Anything else reloads when either flag is INTO_ADD or op is "refresh",
			// refreshes the view when opFlag is INTO_PD, and then sets opFlag to INTO_TAB.
			if (intent == null)
				return;

			String action = intent.getAction();
			if (action != null && action.equals(refreshAction)) {
				String op = intent.getStringExtra("op");
				if (op != null && op.equals("back"))
					onBackPressed();
				else if (op != null && op.equals("save")) {
					pindaoDb.save();

					opFlag = opFlag2 = PostOpMode.INTO_TAB;
				} else {
					Logger.debug("PostedNewActivity-tag",
							"into onReceive,refresh! emOpFlag=" + opFlag
									+ " emOpFlag2=" + opFlag2);
					if (pindaoDb != null) {
						if (opFlag == PostOpMode.INTO_ADD
								|| opFlag2 == PostOpMode.INTO_ADD
								|| (op != null && op.equals("refresh")))
							reloadPindaoData();
						else if (opFlag == PostOpMode.INTO_PD) {
							refreshPindaoView();
						}

						opFlag = PostOpMode.INTO_TAB;
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		Logger.info("PostedNewActivity-tag", "into onDestroy()");

		// The receivers are registered only on the initHelpers path. unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered, so each call is
		// guarded.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// findViewById may return null for this id; the guard keeps a failed release from stopping
		// onDestroy.
		try {
			((HuashuoMainImagePreview2)findViewById(R.id.post_img_preview)).release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterLoginReceiver();

		super.onDestroy();
	}

	String loginAction = null;
	BroadcastReceiver loginReceiver = new LoginStatusReceiver();

	void registerLoginReceiver() {
		loginAction = getResources().getString(
				R.string.user_login_status_action);
		IntentFilter ift = new IntentFilter(loginAction);
		registerReceiver(loginReceiver, ift);
	}

	void unregisterLoginReceiver() {
		try {
			unregisterReceiver(loginReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class LoginStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After a login-status change the channel data is reloaded from pindaoDb, then
			// pindaoDb itself reloads, and LoginDelayTask runs 100 ms later on delayHandler.
			String action = intent.getAction();

			if (action != null && action.equals(loginAction)) {
				reloadPindaoData();

				pindaoDb.reload();

				delayHandler.postDelayed(new LoginDelayTask(this), 100);
			}
		}
	}

	public void initHelpers() {

		// opFlag starts as INTO_TAB here, so a plain refresh broadcast reloads data only after
		// something sets an INTO_ADD flag or sends op "refresh". Only addHelper is made
		// asynchronous.
		opFlag = PostOpMode.INTO_TAB;

		mainHelper = new HttpRequester(dbStore);
		addHelper = new HttpRequester(dbStore);
		addHelper.setAsync(true);

		tabHelper = new HttpRequester(dbStore);

		pdHelper = new HttpRequester(dbStore);


		// The image loader is created with the values 120 and 120; handleUploadResponse copies
		// uploads into its cache directory.
		mImageLoader = new CutImageLoader(this,
				120, 120);

		new AsyncJsonTask(new PindaoLoadTask(this), new PindaoLoadCallback(this))
				.execute(new String[0]);

		registerRefreshReceiver();
		registerLoginReceiver();

	}

	class PindaoListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<PindaoInfo2> pindaos;

		PindaoInfoParser pindaoSource = null;
		LayoutInflater inflater;

		public class PindaoViewHolder {
			public View logoView;
			public TextView titleView = null;

			public PindaoInfo2 pindao;

		}

		public PindaoListAdapter(Context context, ArrayList<PindaoInfo2> pindaos) {

			this.context = context;
			this.pindaos = pindaos;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pindaos.size();
		}

		@Override
		public Object getItem(int position) {
			return pindaos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// holder.pindao is set only when a row view is first inflated, so a reused row keeps
			// the channel it was first built for. Display always uses pindaos.get(position). The
			// logo and title are set only when non-null, so a reused row keeps its old logo or
			// title when the new channel has none.
			PindaoViewHolder holder = null;

			PindaoInfo2 pindao = pindaos.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zjtx_pd_item, null);

				holder = new PindaoViewHolder();
				holder.logoView = convertView.findViewById(R.id.pd_logo);

				holder.titleView = ((TextView) convertView
						.findViewById(R.id.pd_title));

				holder.pindao = pindao;

				convertView.setTag(holder);
			} else {
				holder = (PindaoViewHolder) convertView.getTag();
			}

			if (pindao.logo != null) {
				holder.logoView
						.setBackgroundDrawable(pindao.logo);
			}

			if (pindao.title != null) {
				holder.titleView.setText(pindao.title + "");
			}

			return convertView;
		}
	}

	public void showAddPhotoPopup() {
		LayoutInflater layoutInflater = getLayoutInflater();
		layout = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_add_photoshop_pop, null);

		// 设置popupWindow透明度
		layout.getBackground().setAlpha(80);
		popupWindow = new PopupWindow(PostedNewActivity.this);
		popupWindow.setContentView(layout);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.AnimBottom);

		// A touch listener on the root "posted" view is installed every time the popup is built.
		findViewById(R.id.posted).setOnTouchListener(
				new PopupDismissTouchListener(this));

		final LinearLayout li2 = (LinearLayout) layout
				.findViewById(R.id.posted_c_onclick); 

		// The camera, album and recording actions each have a row and an icon, and both share one
		// listener, so either one can be tapped.
		li2.setOnClickListener(cameraListener);
		
		layout.findViewById(R.id.posted_p_images1).setOnClickListener(
				cameraListener);

		layout.findViewById(R.id.posted_p_onclick1).setOnClickListener(
				photosListener);

		layout.findViewById(R.id.posted_p_images2).setOnClickListener(
				photosListener);

		layout.findViewById(R.id.posted_p_onclick2).setOnClickListener(recordListener);

		layout.findViewById(R.id.posted_p_images3).setOnClickListener(recordListener);
		Button dismiss = (Button) layout.findViewById(R.id.posted_btn);
		dismiss.setOnClickListener(new PopupCloseClickListener(this));

	}

	/**
	 * These listeners are created during field initialization, before onCreate, and are reused
	 * each time showAddPhotoPopup builds the popup.
	 */
	View.OnClickListener cameraListener = new PostCameraClickListener(this);
	View.OnClickListener photosListener = new PhotoAlbumClickListener(this);
	View.OnClickListener recordListener = new AudioRecordClickListener(this);

}
