/*
 * Prefills the form from the stored user-name. saveInfo validates the trimmed name, sets saving
 * and posts it with ibg_udid; onSaveResult clears saving and, on success, writes the name to
 * user-name and to the cached home profile. It then broadcasts user_login_status_action and closes
 * with RESULT_OK.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.Validator;

import org.json.JSONObject;

/**
 * Edits the account's nickname (user_save_info_url: phone_uid, name).
 */
public class UserInfoActivity extends SelnotiaBaseActivity {
	public static String logTag = "UserInfoActivity-TAG";

	TextView nameView = null;
	/**
	 * The name last submitted; onSaveResult stores this value, so it has to be set before the
	 * request goes out.
	 */
	String name = null;
	boolean saving = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改帐号信息");
		setContentView(R.layout.user_edit_form);

		((TextView) findViewById(R.id.tips)).setText("昵称");
		nameView = (TextView) findViewById(R.id.input);
		String oldName = kvStore.getValue("user-name");
		// Shows an empty field when no name has been stored yet.
		nameView.setText(oldName == null ? "" : oldName);
		findViewById(R.id.save_btn).setOnClickListener(new UserInfoSaveClickListener(this));
	}

	void saveInfo() {
		name = nameView.getText().toString().trim();
		if (!Validator.isValidName(name)) {
			Toast.makeText(this, "名称格式错误！", Toast.LENGTH_SHORT).show();
		} else if (!saving) {
			saving = true;
			requestHelper.post(urlBuilder.buildUrl(R.string.user_save_info_url), new UserInfoSaveCallback(this),
					"phone_uid", kvStore.getValue("ibg_udid"), "name", name);
		}
	}

	void onSaveResult(JSONObject json) {
		saving = false;
		try {
			if (json == null || !json.getBoolean("ret")) {
				Toast.makeText(this, "保存失败！" + (json != null ? "原因：" + json.getString("msg") : ""),
						Toast.LENGTH_SHORT).show();
				return;
			}
			kvStore.put("user-name", name, "");
			String cached = kvStore.getValue("user_home_user_info_json");
			// Only the name key of the cached profile is replaced, so its other keys stay as they
			// were; with nothing cached, nothing is written.
			if (cached != null)
				kvStore.put("user_home_user_info_json", new JSONObject(cached).put("name", name).toString(), "");
		} catch (Exception e) {
			// A cached profile that fails to parse also lands here after user-name was already
			// written, and then no success toast, broadcast or result follows.
			Logger.log(logTag, "" + e.getLocalizedMessage());
			return;
		}
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		sendBroadcast(new Intent(getString(R.string.user_login_status_action)));
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
}
