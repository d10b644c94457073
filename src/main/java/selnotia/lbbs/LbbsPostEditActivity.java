/*
 * Edits an existing forum post: the subject in a text field and the body as text or audio in an
 * AudioTextRecord widget, pre-filled from the launching intent. The submit listener reaches
 * submitPost, which checks login and input and then posts the fields through HttpAsyncClient with
 * an EditResponseHandler. handleResult reads the JSON kept in result, closing the screen on
 * success and otherwise showing the failure reason with a retry button. Pressing back with unsaved
 * content asks for confirmation first.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.imgtext.EmojiParser;
import selnotia.koudaits.R;
import selnotia.log.LocalStore;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.EmojiInputLayout;

import org.json.JSONObject;

public class LbbsPostEditActivity extends SelnotiaBaseActivity {

	public static String TAG = "LbbsPostEditActivity-TAG";

	View newPostButton = null;

	EditText subjectEdit = null;

	String authorUid = null, subject, content, kind, postId, currentUid;

	AudioTextRecord audioRecord = null;

	String audioId = null;

	long audioLen = 0;

	EmojiParser postHelper = null;

	EmojiInputLayout emojiInput = null;

	LinearLayout loadingLayout = null;

	TextView loadText = null;

	View loadResult = null;

	TextView retInfo = null;

	View refreshButton = null;

	LocalStore progressHelper = null;

	/**
	 * Static, so the flag is shared by every instance of this screen.
	 */
	static boolean pendingSave = false;

	/**
	 * Guards against sending the same edit twice while a request is outstanding.
	 */
	boolean submitting = false;

	JSONObject result = null;

	final Handler handler = new Handler();

	final Runnable resultRunnable = new EditResultRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window features are requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.new_post);
		currentUid = AppPreferences.getInstance().getUdid();

		Intent intent = getIntent();
		if (intent != null) {
			postId = intent.getStringExtra("post_id");

			audioId = intent.getStringExtra("audio_id");
			audioLen = intent.getLongExtra("audio_len", 0);
			authorUid = intent.getStringExtra("uid");
			subject = intent.getStringExtra("subject");
			content = intent.getStringExtra("content");

			kind = intent.getStringExtra("kind");
		}

		progressHelper = new LocalStore(this,
				getString(R.string.user_new_post_edit_sec));
		initViews();
		initAudioRecord();
		initTitle();
		// Runs at start so a logged-out user is told at once instead of on submit; it also
		// refreshes currentUid.
		checkLogin();
	}

	void initViews() {

		subjectEdit = (EditText) findViewById(R.id.subject);

		newPostButton = findViewById(R.id.new_post_btn);
		subjectEdit.setText(subject);

		newPostButton.setOnClickListener(new SubmitClickListener(this));

		loadingLayout = (LinearLayout) findViewById(R.id.loading);

		loadText = (TextView) findViewById(R.id.loadText);
		loadResult = findViewById(R.id.load_result);
		retInfo = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new EditRefreshListener(this));
	}

	/**
	 * True when the subject is non-empty, an audio clip is attached (non-empty id other than "0"
	 * with positive length) or the recorder holds text; back navigation uses this to decide
	 * whether to warn.
	 */
	public boolean hasContent() {
		String audioId = audioRecord.getAudioId();
		String audioText = audioRecord.getText();

		return subjectEdit.getText().length() > 0
				|| (StringUtil.isNotEmpty(audioId) && audioRecord
						.getAudioLen() > 0 && !audioId.equals("0"))
				|| audioText.length() > 0;
	}

	void confirmExit() {

		new AlertDialog.Builder(this)
				.setTitle("确定离开吗？")
				.setMessage("您编辑有内容，如离开将会丢失您编辑纪录")
				.setPositiveButton("离开", new ExitDialogListener(this))
				.setNeutralButton("取消", null).create().show();
	}

	@Override
	public void onBackPressed() {
		if (hasContent())
			confirmExit();
		else
			super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.log(TAG,
				"onActivityResult: req:" + requestCode + " ret:" + resultCode
						+ " intent:" + data);
		// Request codes above 100 refresh the image-upload widget when it has no layout; a
		// successful result is forwarded to the layout when it exists, and the widget is refreshed
		// again.
		if (requestCode > 100
				&& audioRecord.getImgUploadWidget().getImgUploadLayout() == null)
			audioRecord.getImgUploadWidget().refresh();

		if (resultCode == Activity.RESULT_OK
				&& audioRecord.getImgUploadWidget().getImgUploadLayout() != null) {
			audioRecord.getImgUploadWidget().getImgUploadLayout()
					.onActivityResult(requestCode, resultCode, data);

			audioRecord.getImgUploadWidget().refresh();
		}
	}

	void initAudioRecord() {
		audioRecord = (AudioTextRecord) this
				.findViewById(R.id.text_record);

		audioRecord = (AudioTextRecord) this
				.findViewById(R.id.text_record);
		audioRecord.setInitInfo(new AudioTextRecord.InitInfo(
				currentUid, "post", true, false));

		audioRecord.setActivity(this);

		com.ixmerel.tools.util.Logger.setDebug(false);
		com.ixmerel.tools.util.Logger.debug("" + content);
		// Pre-fills the recorder with the post's existing text and audio so editing starts from
		// the saved version.
		audioRecord.setAudioInfo(content, audioId, audioLen);
	}

	void initTitle() {
		View titleLayout = this.findViewById(R.id.title_area);
		if (titleLayout != null)
			titleLayout.setVisibility(View.VISIBLE);

		View retBtn = this.findViewById(R.id.ret_btn);

		TextView tv = (TextView) findViewById(R.id.inner_title);
		if (tv != null)
			tv.setText(this.subject + ">>"
					+ getString(R.string.lbbs_edit_post));

		if (retBtn != null)
			retBtn.setOnClickListener(new BackClickListener(this));
	}

	boolean validateInput() {
		boolean flag = false;

		// Copies the current UI values into the fields, so submitPost sends what is on screen
		// rather than the intent's originals.
		this.subject = subjectEdit.getText().toString();
		this.content = audioRecord.getText();
		this.audioId = audioRecord.getAudioId();
		this.audioLen = audioRecord.getAudioLen();

		// The subject is checked first; a valid audio attachment then skips the text check. For
		// example, subject "ab" with audioId "0" still needs valid content text.
		if (!TextChecks.isValidSubject(this.subject))
			new AlertDialog.Builder(this).setTitle("标题格式错误")
					.setMessage("必须为两个字符以上！")
					.setPositiveButton("确定", null).create().show();
		else if (StringUtil.isNotEmpty(audioId) && !audioId.equals("0")
				&& audioLen > 0)
			flag = true;
		else if (!TextChecks.isValidContent(this.content))
			new AlertDialog.Builder(this).setTitle("文字内容不能为空")
					.setMessage("必须为两个字符以上！")
					.setPositiveButton("确定", null).create().show();
		else
			flag = true;

		return flag;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the player when the screen loses focus, so audio preview does not keep playing in
		// the background.
		audioRecord.getAudioPlay().resetPlayer();
	}

	/**
	 * Checks run in order (login, then input, then the in-flight guard), so dialogs can still
	 * appear while a save is pending.
	 */
	void submitPost() {
		if (!checkLogin())
			return;

		if (!validateInput())
			return;

		if (submitting)
			return;

		submitting = true;
		loadingLayout.setVisibility(View.VISIBLE);
		loadResult.setVisibility(View.GONE);

		new HttpAsyncClient(kvStore).postByResource(
				R.string.edit_post_plus_url, new EditResponseHandler(this),
				"post_id", postId, "uid", currentUid, "user_id", authorUid,
				"subject", subject, "content", content, "xid", audioId, "xlen",
				audioLen, "xkind", "audio");

	}

	void handleResult() {
		JSONObject result = this.result;
		try {
			// optBoolean treats a missing "ret" as failure; on success the screen closes after the
			// toast.
			if (result != null && result.optBoolean("ret")) {
				Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String info = (result != null) ? ("原因：" + result.optString("msg"))
						: "";

				retInfo.setText("保存失败！" + info);
				loadResult.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean checkLogin() {
		String user = AppPreferences.getInstance().getUserName();
		currentUid = AppPreferences.getInstance().getUdid();

		// A user counts as logged in only with a non-empty stored user name; the uid alone is not
		// enough.
		boolean ret = (user != null && user.length() > 0);

		if (!ret)
			new AlertDialog.Builder(this)
					.setTitle("请先登录帐号")
					.setMessage(
							getResources().getString(R.string.not_login_info2))
					.setPositiveButton("确定", new LoginDialogListener(this))
					.create().show();

		return ret;
	}
}
