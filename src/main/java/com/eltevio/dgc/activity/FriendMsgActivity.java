/*
 * Runs a one-to-one chat screen with a single contact, whose nick and uid come from the launching
 * intent. The user can send text, emoji, photos, voice and drawings. onCreate reads the intent and
 * the stored session values, then initViews finds the widgets, hides the input panels, wires
 * listener objects that each receive this activity, and starts the first message fetch. Text goes
 * out as a POST from sendMessage. A photo taken or picked returns through onActivityResult and is
 * uploaded by uploadPhoto, while a finished drawing is sent from onPaintResult as an "[img:id]"
 * message. VoiceAnimThread and uiHandler share elapsedSeconds and animFrame to drive the recording
 * timer.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.adapter.EmojiGridAdapter;
import com.eltevio.dgc.adapter.UserMsgAdapter;
import selnotia.audio.AudioRecorder;
import selnotia.store.PrefStore;
import com.eltevio.dgc.support.StatReporter;
import com.eltevio.dgc.emoji.EmojiParser;
import com.eltevio.dgc.entity.UserMsgInfo;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.eltevio.dgc.widget.PaintBoardView;
import com.net.android.widget.PaintBoardLayout;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import selnotia.koudaits.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The list scroll and item-click callbacks have empty bodies, so only the paint board callback,
 * onPaintResult, does any work here.
 */
public class FriendMsgActivity extends Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PaintBoardLayout.PaintBoardListener {

	private String nickName;
	/**
	 * Holds the contact's uid from the "from_uid" extra, sent as "to_uid" in every chat request.
	 */
	String fromUid;
	private TextView titleText;
	/**
	 * Filled from settings.getUdid() and sent both as "uid" and as "s_udid".
	 */
	String userId;
	String sessionId;
	ListView msgList;
	private String userUdid;
	EmojiParser emojiParser;
	StatReporter statReporter;

	/**
	 * Set by capturePhoto and read back in onActivityResult for request 1, so both build the same
	 * path from cameraDir plus this name.
	 */
	String photoFileName;
	/**
	 * Computed once when the class loads, from the external storage path.
	 */
	private static final String cameraDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";

	LinearLayout playRecordLayout;
	LinearLayout recorderLayout;
	LinearLayout widgetLayout;
	LinearLayout emojiLayout;
	LinearLayout drawLayout;

	ImageButton audioRecordButton;
	ImageButton addButton;
	EditText msgEdit;
	/**
	 * Reset to 0 by VoiceAnimThread.run and increased by one after each one-second sleep while the
	 * thread runs.
	 */
	int elapsedSeconds = 0;

	ImageView voiceImage1;
	ImageView voiceImage2;
	ImageView voiceImage3;
	ImageView voiceImage4;
	ImageView voiceImage5;
	ImageView voiceImage6;

	private ImageButton voiceButton;
	VoiceAnimThread animThread;
	private Button sendButton;
	PrefStore chatStore;

	private String mode = "0";
	private String audioFormat = "wav";
	long recordStartTime = 0;
	/** 刚录好的语音长度（毫秒） */
	long recordLength = 0;
	AudioRecorder recorder = null;
	TextView recordTimeText;
	RelativeLayout recordTimeLayout;
	long touchStartTime = 0;
	long touchEndTime = 0;
	LinearLayout loadingLayout = null;
	TextView loadingText = null;
	View currentView = null;
	TextView playRecorderButton;
	private TextView rerecordButton;

	private ImageButton faceButton;
	private ImageButton picButton;
	private ImageButton cameraButton;
	private ImageButton redPacketButton;
	private ImageButton drawButton;

	private ViewPager emojiPager;

	private List<View> emojiPages;
	private List<View> dotViews;

	PaintBoardView paintBoard = null;
	private ImageButton saveButton;
	private ImageButton clearButton;
	private ImageButton brushButton;
	private ImageButton fullScreenButton;
	private ImageButton paintButton;
	private ImageButton undoButton;
	private ImageButton redoButton;
	private ImageButton uploadButton;
	private TextView refreshButton;

	/**
	 * Set to null by resetMessages and replaced by a fresh empty list at the start of each
	 * fetchMessages call.
	 */
	LinkedList<UserMsgInfo> messages = null;
	UserMsgAdapter msgAdapter = null;
	/**
	 * loadOffset and totalCount are both zeroed by resetMessages before every full reload.
	 */
	int loadOffset = 0;
	int pageSize = 10;
	int totalCount = 0;

	/**
	 * These start true and are copied into the tags of the audio, add and draw buttons in
	 * initViews.
	 */
	private boolean audioEnabled = true;
	private boolean addEnabled = true;
	private boolean faceEnabled = true;
	private boolean drawEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_msg);

		AppPreferences settings = AppPreferences.getInstance();
		Intent intent = getIntent();
		this.nickName = intent.getStringExtra("nick");
		this.fromUid = intent.getStringExtra("from_uid");
		this.userId = settings.getUdid();
		this.sessionId = settings.getSessionId();
		this.userUdid = settings.getUdid();
		this.emojiParser = new EmojiParser(this);
		this.statReporter = new StatReporter(this);
		// Reports the event id as given, once per creation of the activity.
		statReporter.report("149165", "", null);

		initViews();
		initRecordViews();
	}

	/**
	 * The input panels start hidden and the loading view starts visible, so the list shows only
	 * the loading state until the first fetch is answered.
	 */
	protected void initViews() {
		playRecordLayout = (LinearLayout) findViewById(R.id.play_re_layout);
		playRecordLayout.setVisibility(View.GONE);
		recorderLayout = (LinearLayout) findViewById(R.id.recorder_layout);
		recorderLayout.setVisibility(View.GONE);
		widgetLayout = (LinearLayout) findViewById(R.id.widget_layout);
		widgetLayout.setVisibility(View.GONE);
		emojiLayout = (LinearLayout) findViewById(R.id.emoji_layout);
		emojiLayout.setVisibility(View.GONE);
		drawLayout = (LinearLayout) findViewById(R.id.dw_layout);
		drawLayout.setVisibility(View.GONE);

		audioRecordButton = (ImageButton) findViewById(R.id.audio_record);
		// The button tag holds a Boolean on/off state, which the listeners can read and which
		// markButtons later resets to true.
		audioRecordButton.setTag(audioEnabled);
		audioRecordButton.setOnClickListener(new AudioRecordClickListener(this));
		addButton = (ImageButton) findViewById(R.id.addBtn);
		addButton.setTag(addEnabled);
		addButton.setOnClickListener(new AddClickListener(this));

		titleText = (TextView) findViewById(R.id.friend_msg_title);
		titleText.setText("与 " + this.nickName + " 聊天");
		refreshButton = (TextView) findViewById(R.id.msg_refresh);
		refreshButton.setOnClickListener(new ChatRefreshClickListener(this));
		msgList = (ListView) findViewById(R.id.msg_list);
		msgList.setOnScrollListener(this);
		msgList.setOnItemClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadingText = (TextView) findViewById(R.id.loadText);
		loadingLayout.setVisibility(View.VISIBLE);
		msgEdit = (EditText) findViewById(R.id.msg_text);
		sendButton = (Button) findViewById(R.id.sendBtn);
		sendButton.setOnClickListener(new ChatSendClickListener(this));

		// Resetting first means the fetch starts from offset 0 with no leftover list or adapter.
		resetMessages();
		fetchMessages();

		initRecordViews();
		initPlaybackViews();
		initToolButtons();
		initEmojiPager();
		initDrawButtons();
	}

	/**
	 * The timer text is blanked and its layout hidden, so nothing shows until a recording starts.
	 */
	public void initRecordViews() {
		recordTimeText = (TextView) findViewById(R.id.record_time_text);
		recordTimeText.setText("");

		recordTimeLayout = (RelativeLayout) findViewById(R.id.record_time);
		recordTimeLayout.setVisibility(View.GONE);

		voiceImage1 = (ImageView) findViewById(R.id.voice_img1);
		voiceImage2 = (ImageView) findViewById(R.id.voice_img2);
		voiceImage3 = (ImageView) findViewById(R.id.voice_img3);
		voiceImage4 = (ImageView) findViewById(R.id.voice_img4);
		voiceImage5 = (ImageView) findViewById(R.id.voice_img5);
		voiceImage6 = (ImageView) findViewById(R.id.voice_img6);

		voiceButton = (ImageButton) findViewById(R.id.j_voice_ss);
		voiceButton.setOnLongClickListener(new ChatVoiceLongClickListener(this));
		// voiceTouchListener is a field initializer, so it already exists by the time onCreate
		// reaches this line.
		voiceButton.setOnTouchListener(voiceTouchListener);
	}

	public void initPlaybackViews() {
		playRecorderButton = (TextView) findViewById(R.id.play_recorder_btn);
		// Like the image buttons, this text button keeps a Boolean state in its tag, starting at
		// true.
		playRecorderButton.setTag(true);
		playRecorderButton.setOnClickListener(new ChatPlayRecordClickListener(this));
		rerecordButton = (TextView) findViewById(R.id.rerecording_btn);
		rerecordButton.setOnClickListener(new ChatRerecordClickListener(this));
	}

	public void initToolButtons() {
		faceButton = (ImageButton) findViewById(R.id.face_btn);
		faceButton.setOnClickListener(new ChatFaceClickListener(this));
		picButton = (ImageButton) findViewById(R.id.pic_btn);
		picButton.setOnClickListener(new PicClickListener(this));
		cameraButton = (ImageButton) findViewById(R.id.camera_btn);
		cameraButton.setOnClickListener(new CameraClickListener(this));
		redPacketButton = (ImageButton) findViewById(R.id.hb_btn);
		redPacketButton.setOnClickListener(new RedPacketClickListener(this));
		drawButton = (ImageButton) findViewById(R.id.dw_btn);
		drawButton.setTag(drawEnabled);
		drawButton.setOnClickListener(new DrawPanelClickListener(this));
	}

	/**
	 * Builds six emoji pages from the same grid layout, each with its own adapter and click
	 * listener bound to its grid. Pages one to five hold 20 faces plus a delete icon as the 21st
	 * cell. The sixth holds f100–f106 plus delete, for 107 faces in all.
	 */
	public void initEmojiPager() {
		emojiPager = (ViewPager) findViewById(R.id.vp);
		emojiPages = new ArrayList<View>();
		View tab1 = getLayoutInflater().inflate(R.layout.emjo_tab1, null);
		GridView tab1Grid = (GridView) tab1.findViewById(R.id.grid_tab1);
		tab1Grid.setAdapter(new EmojiGridAdapter(this, new int[] { R.drawable.f000, R.drawable.f001, R.drawable.f002,
				R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008,
				R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014,
				R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.del_emoji }));
		tab1Grid.setOnItemClickListener(new EmojiGridClickListener(this, tab1Grid));

		View tab2 = getLayoutInflater().inflate(R.layout.emjo_tab1, null);
		GridView tab2Grid = (GridView) tab2.findViewById(R.id.grid_tab1);
		tab2Grid.setAdapter(new EmojiGridAdapter(this, new int[] { R.drawable.f020, R.drawable.f021, R.drawable.f022,
				R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028,
				R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034,
				R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.del_emoji }));
		tab2Grid.setOnItemClickListener(new EmojiGridClickListener(this, tab2Grid));

		View tab3 = getLayoutInflater().inflate(R.layout.emjo_tab1, null);
		GridView tab3Grid = (GridView) tab3.findViewById(R.id.grid_tab1);
		tab3Grid.setAdapter(new EmojiGridAdapter(this, new int[] { R.drawable.f040, R.drawable.f041, R.drawable.f042,
				R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047, R.drawable.f048,
				R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054,
				R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059, R.drawable.del_emoji }));
		tab3Grid.setOnItemClickListener(new EmojiGridClickListener(this, tab3Grid));

		View tab4 = getLayoutInflater().inflate(R.layout.emjo_tab1, null);
		GridView tab4Grid = (GridView) tab4.findViewById(R.id.grid_tab1);
		tab4Grid.setAdapter(new EmojiGridAdapter(this, new int[] { R.drawable.f060, R.drawable.f061, R.drawable.f062,
				R.drawable.f063, R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068,
				R.drawable.f069, R.drawable.f070, R.drawable.f071, R.drawable.f072, R.drawable.f073, R.drawable.f074,
				R.drawable.f075, R.drawable.f076, R.drawable.f077, R.drawable.f078, R.drawable.f079, R.drawable.del_emoji }));
		tab4Grid.setOnItemClickListener(new EmojiGridClickListener(this, tab4Grid));

		View tab5 = getLayoutInflater().inflate(R.layout.emjo_tab1, null);
		GridView tab5Grid = (GridView) tab5.findViewById(R.id.grid_tab1);
		tab5Grid.setAdapter(new EmojiGridAdapter(this, new int[] { R.drawable.f080, R.drawable.f081, R.drawable.f082,
				R.drawable.f083, R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087, R.drawable.f088,
				R.drawable.f089, R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094,
				R.drawable.f095, R.drawable.f096, R.drawable.f097, R.drawable.f098, R.drawable.f099, R.drawable.del_emoji }));
		tab5Grid.setOnItemClickListener(new EmojiGridClickListener(this, tab5Grid));

		View tab6 = getLayoutInflater().inflate(R.layout.emjo_tab1, null);
		GridView tab6Grid = (GridView) tab6.findViewById(R.id.grid_tab1);
		tab6Grid.setAdapter(new EmojiGridAdapter(this, new int[] { R.drawable.f100, R.drawable.f101, R.drawable.f102,
				R.drawable.f103, R.drawable.f104, R.drawable.f105, R.drawable.f106, R.drawable.del_emoji }));
		tab6Grid.setOnItemClickListener(new EmojiGridClickListener(this, tab6Grid));

		emojiPages.add(tab1);
		emojiPages.add(tab2);
		emojiPages.add(tab3);
		emojiPages.add(tab4);
		emojiPages.add(tab5);
		emojiPages.add(tab6);
		emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages));
		// DotPageListener indexes dotViews by page position, so the six dots added below must
		// match the six pages.
		emojiPager.setOnPageChangeListener(new DotPageListener());
		dotViews = new ArrayList<View>();
		dotViews.add(findViewById(R.id.v_dot0));
		dotViews.add(findViewById(R.id.v_dot1));
		dotViews.add(findViewById(R.id.v_dot2));
		dotViews.add(findViewById(R.id.v_dot3));
		dotViews.add(findViewById(R.id.v_dot4));
		dotViews.add(findViewById(R.id.v_dot5));
	}

	/**
	 * Moves the focused dot when the page changes. For example, a swipe from page 0 to page 2 sets
	 * dot 0 to normal and dot 2 to focused, then stores 2 so the next change clears dot 2.
	 */
	public class DotPageListener implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at 0 to match the page the pager shows first.
		 */
		private int currentPosition = 0;

		@Override
		public void onPageSelected(int position) {
			dotViews.get(currentPosition).setBackgroundResource(R.drawable.j_dot_normal);
			dotViews.get(position).setBackgroundResource(R.drawable.j_dot_focused);
			currentPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Serves the six prebuilt emoji pages. It keeps every view in its list and only adds or
	 * removes them from the pager on demand, through the older View-based PagerAdapter overloads.
	 */
	class EmojiPagerAdapter extends PagerAdapter {

		private List<View> pages;

		public EmojiPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the restoreState overload above has nothing to read
			// back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Binds every drawing-panel button to its own listener object, each given this activity.
	 */
	public void initDrawButtons() {
		paintBoard = (PaintBoardView) findViewById(R.id.paint_board);
		saveButton = (ImageButton) findViewById(R.id.dw_save_btn);
		saveButton.setOnClickListener(new PaintSaveClickListener(this));
		clearButton = (ImageButton) findViewById(R.id.dw_clear_btn);
		clearButton.setOnClickListener(new PaintClearClickListener(this));
		brushButton = (ImageButton) findViewById(R.id.dw_brush_btn);
		brushButton.setOnClickListener(new PaintBrushClickListener(this));
		fullScreenButton = (ImageButton) findViewById(R.id.dw_full_screen_btn);
		fullScreenButton.setOnClickListener(new PaintFullScreenClickListener(this));
		paintButton = (ImageButton) findViewById(R.id.dw_paint_btn);
		paintButton.setOnClickListener(new PaintPenClickListener(this));
		undoButton = (ImageButton) findViewById(R.id.dw_repeal_btn);
		undoButton.setOnClickListener(new PaintUndoClickListener(this));
		redoButton = (ImageButton) findViewById(R.id.dw_recover_btn);
		redoButton.setOnClickListener(new PaintRedoClickListener(this));
		uploadButton = (ImageButton) findViewById(R.id.dw_uploading_btn);
		uploadButton.setOnClickListener(new PaintUploadClickListener(this));
	}

	/**
	 * The null check covers only a null array; a null element inside it would throw when its
	 * visibility is set.
	 */
	public void hideLayouts(LinearLayout... layouts) {
		if (layouts == null) {
			return;
		}

		for (LinearLayout layout : layouts) {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets each button's Boolean tag back to true, the same start value initViews stores.
	 */
	public void markButtons(ImageButton... buttons) {
		if (buttons == null) {
			return;
		}

		for (ImageButton button : buttons) {
			button.setTag(true);
		}
	}

	public void markTextViews(TextView... views) {
		if (views == null) {
			return;
		}

		for (TextView view : views) {
			view.setTag(true);
		}
	}

	/**
	 * The cursor goes to the end of the parsed text, using its own length because emoji parsing
	 * can make it differ from the input string.
	 */
	public void setInputText(String text) {
		CharSequence ss = emojiParser.parseEmoji(text, 20);
		msgEdit.setText(ss);
		msgEdit.setSelection(ss.length());
	}

	/**
	 * Created during construction. VoiceAnimThread posts a what=11 message here once a second.
	 */
	Handler uiHandler = new ChatVoiceAnimHandler(this);

	/**
	 * A null or empty message shows a toast and sends nothing. A plain text message goes with xid
	 * 0, xlen 0 and an empty xkind, and the reply is handled by SendMsgResponseCallback.
	 */
	public void sendMessage(String msg) {
		if (msg == null || msg.length() == 0) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = ImageUrlBuilder.buildUrl(this, R.string.sns_send_msg);
		HttpClient cl = new HttpClient();
		RequestParams params = new RequestParams();
		params.addParams("uid", userId, "to_uid", fromUid, "msg", msg, "xid", 0, "xlen", 0, "xkind", "", "s_id", sessionId,
				"s_udid", userId);
		cl.send(HttpRequest.HttpMethod.POST, url, params, new SendMsgResponseCallback(this));
	}

	/**
	 * Throws away the current list, adapter and counters, then fetches again from the start.
	 */
	public void reloadMessages() {
		resetMessages();
		fetchMessages();
	}

	private void resetMessages() {
		messages = null;
		msgAdapter = null;
		loadOffset = 0;
		totalCount = 0;
	}

	/**
	 * The request always asks for begin 0 and plen 50, whatever loadOffset holds. The empty list
	 * exists before ChatMessagesCallback receives the response.
	 */
	private void fetchMessages() {
		this.messages = new LinkedList<UserMsgInfo>();
		String url = ImageUrlBuilder.buildUrl(this, R.string.sns_get_msgs);
		HttpClient cl = new HttpClient();
		RequestParams params = new RequestParams();
		params.addParams("uid", userId, "to_uid", fromUid, "xid", 0, "xlen", 0, "xkind", "", "s_id", sessionId, "s_udid",
				userId, "begin", 0, "plen", 50);
		cl.send(HttpRequest.HttpMethod.POST, url, params, new ChatMessagesCallback(this));
	}

	// request 1 comes from the camera, request 2 from the gallery
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			if (requestCode == 1) {
				// The camera writes to the EXTRA_OUTPUT file given in capturePhoto, so the path is
				// rebuilt from the stored name instead of being read from data.
				filePath = cameraDir + "/" + photoFileName;
			} else if (requestCode == 2) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Resolves the gallery content URI to a file path through the DATA column. A
				// missing cursor, a missing column or an empty cursor leaves filePath null.
				Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex >= 0 && cursor.moveToFirst()) {
						filePath = cursor.getString(columnIndex);
					}
				}
			}
			// A null path skips the upload, so nothing is sent.
			if (filePath != null) {
				uploadPhoto(filePath);
			}
		}
	}

	/** 选好或拍好的照片传上去，传好后作为图片消息发出 */
	void uploadPhoto(String filePath) {
		// Sends the file along with the uid, always declaring the format as jpg;
		// ChatPhotoUploadCallback handles the reply.
		RequestParams params = new RequestParams();
		params.addParams("file", new File(filePath), "uid", userId, "img_fmt", "jpg");
		new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(this, R.string.comm_up_img_url),
				params, new ChatPhotoUploadCallback(this));
	}

	// helper for choosing image from gallery
	public void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 2 routes the result to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	// helper function for taking photo
	public void capturePhoto() {
		// A name such as "<current millis>.jpg" makes each capture write a new file under
		// cameraDir.
		photoFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		Uri uri = Uri.fromFile(new File(cameraDir + "/" + photoFileName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 1 routes the result to the camera branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		finish();

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onPaintResult(boolean finished, String msg) {
		// 涂鸦上传成功时 msg 为图片 id，作为图片消息发出
		if (finished) {
			// A failed result sends nothing. An id such as "42" becomes "[img:42]" and then passes
			// through sendMessage's empty check and POST like typed text.
			sendMessage("[img:" + msg + "]");
		}
	}

	/**
	 * Initialized during construction, before onCreate, so initRecordViews can attach it.
	 */
	private View.OnTouchListener voiceTouchListener = new VoiceTouchListener(this);

	// Ticks the recording time and voice animation once a second until halted
	class VoiceAnimThread extends Thread {
		/**
		 * The field is volatile so a halt() from another thread is seen by the loop. The loop
		 * stops only after its current sleep, up to one second later.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			// Both counters restart with every new thread, so each recording's timer and animation
			// begin at zero.
			elapsedSeconds = 0;
			animFrame = 0;
			while (running) {
				// Keeps animFrame within 0–3. After frame 3 is sent the increment makes it 4, and
				// the next pass resets it to 0 before sending.
				if (animFrame == 4) {
					animFrame = 0;
				}
				// The tick is posted before sleeping, so the first message arrives at once with
				// elapsedSeconds still 0.
				uiHandler.sendMessage(uiHandler.obtainMessage(11));
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				elapsedSeconds++;
				animFrame++;
			}
		}

		public void halt() {
			running = false;
		}
	}

	/**
	 * Shared between VoiceAnimThread, which advances it, and the UI handler that receives what=11
	 * ticks.
	 */
	int animFrame = 0;
}
