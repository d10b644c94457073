/*
 * Shows a single-field form for a shop number; bindShop posts the number with the stored ibg_udid,
 * and onBindResult handles the reply. The binding flag is set before the post and cleared when the
 * reply is handled, so taps in between send nothing. On success the screen closes with RESULT_OK.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import org.json.JSONObject;

/**
 * Binds the user to a shop by its number (user_bind_shop_url: phone_uid, shop_id), the
 * counterpart of user_unbind_shop_url. The cached profile is dropped so the home reloads it.
 */
public class UserBindShopActivity extends SelnotiaBaseActivity {
	public static String logTag = "UserBindShopActivity-TAG";

	TextView shopIdView = null;
	boolean binding = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("绑定商铺");
		setContentView(R.layout.user_edit_form);

		((TextView) findViewById(R.id.tips)).setText("商铺编号");
		shopIdView = (TextView) findViewById(R.id.input);
		findViewById(R.id.save_btn).setOnClickListener(new BindShopSubmitClickListener(this));
	}

	void bindShop() {
		String shopId = shopIdView.getText().toString().trim();
		// The input is trimmed first, so a number made only of spaces counts as empty and is not
		// sent.
		if (shopId.length() == 0) {
			Toast.makeText(this, "请输入商铺编号", Toast.LENGTH_SHORT).show();
		} else if (!binding) {
			binding = true;
			requestHelper.post(urlBuilder.buildUrl(R.string.user_bind_shop_url), new BindShopCallback(this),
					"phone_uid", kvStore.getValue("ibg_udid"), "shop_id", shopId);
		}
	}

	void onBindResult(JSONObject json) {
		binding = false;
		try {
			if (json == null || !json.getBoolean("ret")) {
				Toast.makeText(this, "绑定失败！" + (json != null ? "原因：" + json.getString("msg") : ""),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			// A reply with ret false but no msg throws while the toast text is built and ends up
			// here: the error is logged, no toast appears and the form stays open.
			Logger.log(logTag, "" + e.getLocalizedMessage());
			return;
		}
		kvStore.remove("user_home_user_info_json");
		Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
}
