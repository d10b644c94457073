/*
 * A screen for composing and sending a post made of a subject plus a voice recording or text, with
 * an optional anonymous flag and a channel choice. onCreate reads the kind from the intent, wires
 * the views, restores a locally kept draft, starts channel loading in the background and checks
 * login. Sending runs submitPost, then checkLogin, validateInput and loadGpsLocation, and then an
 * HTTP post. handlePostResult reads postResult, so that field must be filled before it runs.
 * saveDraft, clearDraft and restoreDraft share draftStore through the same four keys.
 */
package selnotia.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.TextChecks;
import selnotia.log.AsyncJsonTask;
import selnotia.log.LocalStore;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

// 复合发布(语音)页面
public class DFMHNewPostActivity extends SelnotiaBaseActivity implements
		PindaoInfoCacher.PindaoItemListener, AudioPlayLayout.AudioPlayListener {

	/**
	 * Tag passed to every Logger.log call in this class.
	 */
	public static String logTag = "LbbsNewPostActivity-TAG";
	String kindName;
	String kindId;

	View newPostButton = null;
	View rootView = null;
	EditText subjectEdit = null;
	CheckBox anonymousBox = null;
	/**
	 * Read in submitPost to send nm_post as "yes" or "no"; it starts false to match the unchecked
	 * box set in initViews.
	 */
	boolean anonymous = false;
	AudioTextRecord audioTextRecord = null;
	View placeholderView = null;
	LocalStore draftStore = null;
	LinearLayout loadingLayout = null;
	TextView loadTextView = null;
	View loadResultView = null;
	TextView retInfoView = null;
	View refreshView = null;
	TitleSimpleLayout titleLayout = null;
	/**
	 * submitPost only starts a request while this is false, and it sets it to true before posting.
	 */
	boolean submitting = false;
	/**
	 * Read by handlePostResult; a null value is handled as a failed post.
	 */
	JSONObject postResult = null;
	final Handler handler = new Handler();
	final Runnable draftRunnable = new DraftRunnable(this);	
	
	/** 选择频道 */
	EditText channelEdit;
	/**
	 * Attached to channelEdit in initViews, so tapping the field opens channel selection.
	 */
	private View.OnClickListener channelClickListener = new OpenPinDaoClickListener(this);
	public String selectedChannel = null;

	/** GPS */
	String address;
	/**
	 * Static, so the fallback-location toast is shown at most once while the class stays loaded,
	 * across all instances of this screen.
	 */
	static boolean gpsToastShown = false;
	
	/** 频道选择模块 */
	PindaoInfoParser channelHelper = null;
	PindaoInfoCacher channelStore = null;
	/** 所有的频道 */
	ArrayList<PindaoInfo2> channelItems = null;
	ArrayList<PindaoInfo2> channelCache = null;
	CutImageLoader thumbnailHelper = null; // 缩略图组件
	HttpRequester kindLoader = null;
	HttpRequester channelLoader = null;
	HttpRequester tabLoader = null;
	HttpRequester subChannelLoader = null;
	/**
	 * Starts as INTO_ADD; loadChannelData switches it to INTO_TAB during onCreate.
	 */
	PostEntryMode entryMode = PostEntryMode.INTO_ADD;
	PostEntryMode lastEntryMode = PostEntryMode.INTO_TAB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		this.setContentView(R.layout.dfmh_new_post);
		
		Intent myIntent = this.getIntent();
		if (myIntent != null) {
			// Without these extras kindId and kindName stay null, and the title then shows
			// "null>>…".
			kindId = myIntent.getStringExtra("kind_id");
			kindName = myIntent.getStringExtra("kind");
		}
		
		// 草稿暂存本地
		draftStore = new LocalStore(this,
				this.getString(R.string.user_new_post_edit_sec));
		
		// initViews and initRecord must run before restoreDraft, which writes into subjectEdit and
		// audioTextRecord. initRecord passes udid as it stands before checkLogin refreshes it from
		// kvStore.
		initViews();
		initTitle();
		initRecord();
		restoreDraft();
		loadChannelData();
		checkLogin();
	}
	
	/** 初始化界面组件 */
	void initViews() {
		rootView = findViewById(R.id.root_view);

		channelEdit = (EditText) findViewById(R.id.post_chose_channel_et);
		// TYPE_NULL keeps the soft keyboard from opening, so the field only acts as a tap target
		// for channel selection.
		channelEdit.setInputType(EditorInfo.TYPE_NULL);
		channelEdit.setOnClickListener(this.channelClickListener);

		subjectEdit = (EditText) findViewById(R.id.subject);

		newPostButton = findViewById(R.id.new_post_btn);
		newPostButton.setOnClickListener(new SendClickListener(this));

		anonymousBox = (CheckBox) findViewById(R.id.nm_status);
		anonymousBox.setChecked(false);
		anonymousBox.setVisibility(View.VISIBLE);
		anonymousBox
				.setOnCheckedChangeListener(new CheckedChangeListener(this));

		loadingLayout = (LinearLayout) this.findViewById(R.id.loading);
		loadTextView = (TextView) this.findViewById(R.id.loadText);
		loadResultView = this.findViewById(R.id.load_result);
		retInfoView = (TextView) this.findViewById(R.id.ret_info);

		refreshView = this.findViewById(R.id.refresh);
		refreshView.setOnClickListener(new RefreshClickListener(this));
	}

	/** 初始化标题栏 */
	void initTitle() {
		titleLayout = (TitleSimpleLayout) this.findViewById(R.id.title_area);
		titleLayout.setTitle(kindName + ">>"
				+ this.getString(R.string.lbbs_new_post));
		titleLayout.setOPListener(new OpListener(this));
		titleLayout.setButtonsVisible(true, true);
		titleLayout.setRetListener(new RetListener(this));
		titleLayout.setButtonsVisible(true, true);
	}
	
	@Override
	public boolean onPlayRequest(AudioPlayLayout player) {
		return false;
	}

	@Override
	public void onPlayStopped(boolean finished, String reason,
			AudioPlayLayout player) {
	}	
		
	/** 选择频道后返回通知 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 88. The picked channel comes from the static
		// SelectPinDaoActivity.extraMap, and its id replaces kindId, so it becomes the kind_id
		// that is submitted.
		if (requestCode == 88 && resultCode == 88) {
			kindId = SelectPinDaoActivity.extraMap.get("selectPindaoId");
			channelEdit.setText(SelectPinDaoActivity.extraMap.get("selectPindao"));
		}

		Logger.log(logTag, "onActivityResult: req:" + requestCode + " ret:"
				+ resultCode + " intent:" + data);
		// The two branches exclude each other by the null check. With codes above 100 and no
		// upload layout, the widget only refreshes. With RESULT_OK and a layout present, the
		// result is forwarded to the layout first, then the widget refreshes.
		if (requestCode > 100
				&& audioTextRecord.getImgUploadWidget().getImgUploadLayout() == null) {
			audioTextRecord.getImgUploadWidget().refresh();
		}
		if (resultCode == RESULT_OK
				&& audioTextRecord.getImgUploadWidget().getImgUploadLayout() != null) {
			audioTextRecord.getImgUploadWidget().getImgUploadLayout()
					.onActivityResult(requestCode, resultCode, data);
			audioTextRecord.getImgUploadWidget().refresh();
		}
	}
	
	/** 初始化文字及录音面板 */
	void initRecord() {
		audioTextRecord = (AudioTextRecord) this.findViewById(R.id.text_record);
		audioTextRecord = (AudioTextRecord) findViewById(R.id.text_record);
		audioTextRecord.setInitInfo(new AudioTextRecord.InitInfo(udid,
				"post", true, false));
		audioTextRecord.setAudioPlayListener(this);
	}
	
	/** 检查是否有录制的音频或文字内容 */
	public boolean hasDraftContent() {
		// Content exists if the subject or text is non-empty, or if there is a recording whose id
		// is non-empty and not "0" and whose length is above 0. The id "0" with length 0 is the
		// cleared state that handlePostResult sets.
		boolean hasContent = false;
		String audioId = audioTextRecord.getAudioId();
		String text = audioTextRecord.getText();
		if (subjectEdit.getText().length() > 0
				|| (StringUtil.isNotEmpty(audioId)
						&& audioTextRecord.getAudioLen() > 0 && !audioId
						.equals("0")) || text.length() > 0)
			hasContent = true;

		return hasContent;
	}
	
	/** 保存录音与文字内容到本地 */
	public void saveDraft() {
		String audioId = audioTextRecord.getAudioId();
		String text = audioTextRecord.getText();

		// These four keys must stay in step with clearDraft and restoreDraft.
		draftStore.put("audio_id", audioId);
		draftStore.put("audio_len", audioTextRecord.getAudioLen());
		draftStore.put("context", text);
		draftStore.put("subject", subjectEdit.getText().toString());
	}

	/** 清空草稿 */
	public void clearDraft() {
		draftStore.remove("audio_id");
		draftStore.remove("audio_len");
		draftStore.remove("context");
		draftStore.remove("subject");
	}

	/** 恢复草稿 */
	public void restoreDraft() {
		String audioId = draftStore.getString("audio_id");
		long audioLen = draftStore.getLong("audio_len");
		String text = draftStore.getString("context");
		String subject = draftStore.getString("subject");

		// The stored audio values go to the widget as read; only a null subject is replaced by an
		// empty string.
		audioTextRecord.setAudioInfo(text, audioId, audioLen);
		if (subject == null)
			subject = "";
		subjectEdit.setText(subject);
	}	

	/** 退出确认对话框 */
	void showLeaveDialog() {
		// Three buttons with ids 1, 2 and 4; each action lives in its listener class.
		MessageDialog.create(this).setTitle("\u786e\u5b9a\u79bb\u5f00\u5417\uff1f")
				.setMessage("\u60a8\u7f16\u8f91\u6709\u5185\u5bb9\uff0c\u662f\u5426\u4fdd\u5b58\u4e3a\u8349\u7a3f\uff08\u5b58\u653e\u5728\u60a8\u7684\u624b\u673a\u4e2d\uff09\uff0c\u65b9\u4fbf\u4e0b\u6b21\u7ee7\u7eed\u7f16\u8f91\u4f7f\u7528")
				.addButton("\u4fdd\u5b58", 1, new SaveDraftListener(this))
				.addButton("\u7ee7\u7eed\u7f16\u8f91", 2, new ContinueEditListener(this))
				.addButton("\u79bb\u5f00", 4, new LeaveListener(this)).show();
	}

	@Override
	public void onBackPressed() {
		// Back leaves at once only when hasDraftContent finds nothing; otherwise the leave dialog
		// decides.
		if (hasDraftContent())
			showLeaveDialog();
		else
			super.onBackPressed();
	}	

	/**
	 * Filled by validateInput and loadGpsLocation, then read when submitPost builds its parameters
	 * and when handlePostResult builds the view intent.
	 */
	String subject;
	String content;
	String audioId = null;
	long audioLen = 0L;
	double lng;
	double lat;
	/** 验证数据输入 */
	boolean validateInput() {
		boolean ret = false;

		subject = subjectEdit.getText().toString();
		content = audioTextRecord.getText().toString();
		audioId = this.audioTextRecord.getAudioId();
		audioLen = this.audioTextRecord.getAudioLen();

		if (!TextChecks.isValidSubject(subject)) {
			MessageDialog.create(this).setTitle("\u8bdd\u9898\u683c\u5f0f\u9519\u8bef")
					.setMessage("\u5fc5\u987b\u4e3a\u4e24\u4e2a\u5b57\u7b26\u4ee5\u4e0a")
					.show();
		} else if (StringUtil.isNotEmpty(audioId) && !audioId.equals("0")
				&& audioLen > 0) {
			// 有可发布的录音
			ret = true;
		} else if (!TextChecks.isValidContent(content)) {
			MessageDialog
					.create(this)
					.setTitle("\u8bdd\u9898\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a")
					.setMessage("\u5fc5\u987b\u4e3a\u4e24\u4e2a\u5b57\u7b26\u4ee5\u4e0a")
					.show();
		} else {
			ret = true;
		}

		return ret;
	}	

	/** 提交到服务器 */
	void submitPost() {

		// Login is checked before validation, so a user who is not logged in sees only the login
		// dialog.
		if (!checkLogin())
			return;
		if (!validateInput())
			return;
		
		// Must run before the parameter array is built, because lng, lat and address are read from
		// fields there.
		loadGpsLocation();

		if (!submitting) {
			submitting = true;
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.loadResultView.setVisibility(View.GONE);

			HttpAsyncClient postHelper = new HttpAsyncClient(kvStore);
			// Alternating key/value pairs. img_id is fixed at "0" and xkind at "audio", and
			// kind_id carries any channel picked in onActivityResult.
			Object[] params = new Object[] { "uid", udid, "subject", subject,
					"kind_id", kindId, "content", content, "gps_lng", lng,
					"gps_lat", lat, "addr", address, "img_id", "0", "xid",
					audioId, "xlen", audioLen, "xkind", "audio", "nm_post",
					anonymous ? "yes" : "no" };
			postHelper.postByResource(
					R.string.new_post_plus_url,
					new SubmitCallback(this), params);
		}
	}

	/** 处理服务器返回结果 */
	void handlePostResult() {
		JSONObject retObj = this.postResult;
		try {
			// getBoolean throws if "ret" is missing or not a boolean; the catch below only prints
			// the stack trace, so neither the success path nor the failure text is shown.
			if (retObj != null && retObj.getBoolean("ret")) {
				Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();

				// Emptying the widget and subject, saving, and then removing the keys leaves no
				// stored draft, so the next restoreDraft finds nothing.
				audioTextRecord.setAudioInfo("", "0", 0L);
				subjectEdit.setText("");
				saveDraft();
				clearDraft();
				finish();

				Intent postViewIntent = new Intent(this,
						LbbsPostViewActivity.class);
				postViewIntent.putExtra("post_id", retObj.getString("post_id"));
				postViewIntent.putExtra("kind", kindName);
				postViewIntent.putExtra("kind_id", kindId);

				postViewIntent.putExtra("uid", udid);
				// A missing stored user name is sent as an empty string.
				String userName = kvStore.getValue("user-name");
				if (userName == null)
					userName = "";
				postViewIntent.putExtra("user_name", userName);
				postViewIntent.putExtra("subject", subject);
				postViewIntent.putExtra("simple", content);
				startActivity(postViewIntent);
			} else {// 发布失败
				String errInfo = "";
				if (retObj != null) {
					// If the reply has no "msg", the reason is left empty and the failure text is
					// still shown.
					errInfo = "原因：" + retObj.optString("msg");
				}
				retInfoView.setText("发表失败！" + errInfo);
				loadResultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 释放资源 */
	@Override
	public void onPause() {
		super.onPause();
		// Resets the player each time the screen leaves the foreground.
		audioTextRecord.getAudioPlay().resetPlayer();
	}	

	/** 检查登录 */
	boolean checkLogin() {
		boolean ret = true;

		// Counts as logged in only when login_phone is non-null and equals ibg_udid. The call also
		// refreshes udid, which submitPost then sends as uid.
		String login_phone = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");
		Logger.log(logTag, ("udid:" + login_phone) + " ibg_udid:" + udid);
		if (login_phone == null || !login_phone.equals(udid)) {
			MessageDialog.create(this).setTitle("请先登录帐号")
					.setMessage("登录后才可以发表话题")
					.addButton("确定", 1, new LoginConfirmListener(this))
					.addButton("取消", 4, new LoginCancelListener(this)).show();
			ret = false;
		}

		return ret;
	}

	/** 加载GPS位置信息 */
	void loadGpsLocation() {

		SelnotiaApplication app = (SelnotiaApplication) this.getApplication();
		try {
			// Each value is read on its own. A missing value (the unboxing of null throws) or a
			// value of the wrong type is logged and leaves that field at its previous value.
			lng = (Double) app.getValue("gps_lng");
		} catch (Exception e) {
			Logger.log(
					logTag,
					""
							+ ((e == null) ? "null" : e
									.getLocalizedMessage()));
		}
		try {
			lat = (Double) app.getValue("gps_lat");
		} catch (Exception e) {
			Logger.log(
					logTag,
					""
							+ ((e == null) ? "null" : e
									.getLocalizedMessage()));
		}
		try {
			address = (String) app.getValue("loc_addr");
		} catch (Exception e) {
			Logger.log(
					logTag,
					""
							+ ((e == null) ? "null" : e
									.getLocalizedMessage()));
		}

		// A sum below 0.1 is taken as no fix; for example, lng 0.0 and lat 0.05 gives 0.05. Stored
		// kvStore values replace the coordinates only when both are numeric. An address that is
		// null, "null" or shorter than 3 characters becomes the placeholder text.
		if (Math.abs(lng) + Math.abs(lat) < 0.1) {
			Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
			String gps_lng = kvStore.getValue("gps_lng");
			String gps_lat = kvStore.getValue("gps_lat");
			double maylng = StringUtil.isNumeric(gps_lng) ? Double
					.parseDouble(gps_lng) : 0;
			double maylat = StringUtil.isNumeric(gps_lat) ? Double
					.parseDouble(gps_lat) : 0;
			address = kvStore.getValue("loc_addr");

			if (StringUtil.isNumeric(gps_lng) && StringUtil.isNumeric(gps_lat)) {
				lng = maylng;
				lat = maylat;
				if (address == null || address.equals("null")
						|| address.length() < 3)
					address = "未知地点";
				String logAddr = address + "("
						+ StringUtil.formatDouble(maylng, 2) + ","
						+ StringUtil.formatDouble(maylat, 2) + ")";
				if (!gpsToastShown)
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + logAddr,
							Toast.LENGTH_LONG).show();
				gpsToastShown = true;
			}
		}
		String locAddr = (address != null && !address.equals("null")
				&& address.length() >= 3 ? address : "未知地点")
				+ "(" + StringUtil.formatDouble(lng, 3) + "," + StringUtil.formatDouble(lat, 3) + ")";
	}
	
	/** 加载频道的数据 */
	public void loadChannelData(){
		// Builds the four requesters and a 120×120 thumbnail loader, then runs InitPostRunnable in
		// the background with LoadChannelCallback as its callback.
		entryMode = PostEntryMode.INTO_TAB;
		kindLoader = new HttpRequester(kvStore);
		tabLoader = new HttpRequester(kvStore);
		channelLoader = new HttpRequester(kvStore);	
		subChannelLoader = new HttpRequester(kvStore);	
		/** 缩略图组件 */
		int thWidth = 120;
		int thHeight = 120;
		thumbnailHelper = new CutImageLoader(this, thWidth, thHeight);

		new AsyncJsonTask(new InitPostRunnable(this),new LoadChannelCallback(this)).execute(new String[0]);		
	}
	
	/** 把父节点的kindid 关联的频道信息取出来 */
	public ArrayList<PindaoInfo2> getChannelsByKind(String parent_id){
		// Keeps the channels whose parentId equals parent_id. Because of the "" + concatenation, a
		// null argument matches only a parentId of "null". A null channelItems returns an empty
		// list.
		ArrayList<PindaoInfo2> ret = new ArrayList<PindaoInfo2>();
		for (int i = 0; channelItems != null && i < channelItems.size(); ++ i){
			PindaoInfo2 channel = channelItems.get(i);
			if (("" + parent_id).equals(channel.parentId)){
				ret.add(channel);
			}
		}
		return ret;
	}

	
	@Override
	public void onItemChanged(PindaoInfo2 item) {}
	
	/** 过程入口模式 */
	public enum PostEntryMode{INTO_PD, INTO_PD2, INTO_ADD, INTO_TAB}
     /** 频道列表到监听 */
	final Handler uiHandler = new Handler();
	/**
	 * Built with this activity as its context.
	 */
	PindaoInfoCacher.PindaoListListener channelListener = new ChannelListListener(this);

}
