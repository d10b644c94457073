/*
 * submitLogin checks the phone and password formats, then sends a GET with the phone and
 * HashUtil.hash of the password. handleLoginResult stores the returned identity in kvStore and
 * AppPreferences, posts a LoginStatusEvent, sends three broadcasts and finishes with RESULT_OK.
 * The requesting flag blocks repeat submissions until a reply is handled. The register button
 * starts UserRegistActivity with request code 1, and onActivityResult ends this screen too when
 * that result carries login_success.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.prefs.AppPreferences;

import de.greenrobot.event.EventBus;
import selnotia.koudaits.R;
import selnotia.log.HashUtil;
import selnotia.log.Logger;
import selnotia.log.Validator;

import org.json.JSONObject;

/**
 * 手机号 + 密码登录。成功后与注册成功时一样保存登录状态并发出广播，返回 login_success=true。
 */
public class UserLoginActivity extends SelnotiaBaseActivity {
	public static String logTag = "UserLoginActivity-TAG";

	TextView phoneView = null;
	TextView pwdView = null;
	String phone = null;
	String pwd = null;
	/**
	 * True from sending the request until its reply is handled; a tap in between does nothing.
	 */
	boolean requesting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录");
		setContentView(R.layout.user_login);

		phoneView = (TextView) findViewById(R.id.phone);
		pwdView = (TextView) findViewById(R.id.pwd);
		// Prefills the phone from the last successful login.
		String lastPhone = kvStore.getValue("user-phone");
		phoneView.setText(lastPhone == null ? "" : lastPhone);

		findViewById(R.id.login_btn).setOnClickListener(new UserLoginClickListener(this));
		findViewById(R.id.regist_btn).setOnClickListener(new UserLoginRegistClickListener(this));
	}

	void submitLogin() {
		phone = phoneView.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are part of it.
		pwd = pwdView.getText().toString();

		if (!Validator.isPhone(phone)) {
			Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
		} else if (!Validator.isValidPassword(pwd)) {
			Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
		} else if (!requesting) {
			requesting = true;
			showProgress();
			String url = urlBuilder.buildUrl(R.string.phone_user_login_url);
			requestHelper.get(url + "?phone=" + phone + "&pwd=" + HashUtil.hash(pwd),
					new UserLoginResultCallback(this));
		}
	}

	/**
	 * {ret, phone_uid, session_id, name, img_id} on success, {ret:false, msg} otherwise.
	 */
	void handleLoginResult(JSONObject json) {
		requesting = false;
		dismissProgress();
		try {
			if (json == null || !json.getBoolean("ret")) {
				Toast.makeText(this, "登录失败！" + (json != null ? "原因：" + json.getString("msg") : ""),
						Toast.LENGTH_LONG).show();
				return;
			}
			String uid = json.getString("phone_uid");
			// A reply without name falls back to the phone number, and one without img_id falls
			// back to "0".
			String name = json.optString("name", phone);
			String imgId = json.optString("img_id", "0");

			kvStore.put("user-name", name, "");
			kvStore.put("user-phone", phone, "");
			kvStore.put("user-pwd", pwd, "");
			kvStore.put("user-img-id", imgId, "");
			kvStore.put("ibg_udid", uid, "");
			kvStore.put("session_id", json.getString("session_id"), "");
			// ibg_udid is the key that the bind-shop and edit-info screens send as phone_uid.
			kvStore.put("login_phone", uid, "");

			// Adds the phone to the reply before caching it, so the cached home profile includes
			// it.
			json.put("phone", phone);
			kvStore.put("user_home_user_info_json", json.toString(), "");

			// com.eltevio.dgc 的页面从 AppPreferences 读登录信息
			AppPreferences prefs = AppPreferences.getInstance();
			prefs.setUdid(uid);
			prefs.setSessionId(json.getString("session_id"));
			prefs.setUserName(name);
			prefs.setPhoneNum(phone);
			prefs.setUserImgId(imgId);
		} catch (Exception e) {
			// A reply missing phone_uid or session_id aborts here after some keys may already be
			// written; no success toast, event, broadcast or result follows.
			Logger.log(logTag, "" + e.getLocalizedMessage());
			return;
		}
		Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
		EventBus.getDefault().post(new LoginStatusEvent("login_event"));

		Intent refresh = new Intent(getString(R.string.pindao_list_need_refresh));
		refresh.putExtra("op", "refresh");
		sendBroadcast(refresh);
		sendBroadcast(new Intent(getString(R.string.user_login_status_action)));
		Intent friends = new Intent(getString(R.string.user_friends_view_action));
		friends.putExtra("op", "refresh");
		sendBroadcast(friends);

		Intent result = new Intent();
		result.putExtra("login_success", true);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * A registration that signed the new user in ends the login as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, including a cancelled registration with no data, leave the login screen
		// open.
		if (data != null && data.getBooleanExtra("login_success", false)) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
