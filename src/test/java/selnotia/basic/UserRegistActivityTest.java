/*
 * Drives UserRegistActivity. open waits until the screen's start-up has stored a device session,
 * and fill types the four fields and clicks register. A successful registration must create the
 * server record, set regist_success and store the new uid as login_phone, and the next screen must
 * keep that user. Mismatched passwords are refused locally with a toast, while a taken phone is
 * refused by the server in the ret_info text.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.HuashuoSettingActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserRegistActivityTest {
	UserRegistActivity open() throws Exception {
		StandIn.server();
		UserRegistActivity a = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		// The form is filled only after the screen's own session request has finished.
		StandIn.waitFor("the device's session", () -> new PrefStore(a).getValue("session_id") != null);
		return a;
	}

	void fill(UserRegistActivity a, String phone, String name, String pwd1, String pwd2) {
		((TextView) a.findViewById(R.id.phone)).setText(phone);
		((TextView) a.findViewById(R.id.name)).setText(name);
		((TextView) a.findViewById(R.id.pwd1)).setText(pwd1);
		((TextView) a.findViewById(R.id.pwd2)).setText(pwd2);
		a.findViewById(R.id.regist_btn).performClick();
	}

	@Test
	public void registersAndStaysSignedInOnTheNextScreen() throws Exception {
		StandInServer server = StandIn.server();
		UserRegistActivity a = open();
		String phone = Users.newPhone();
		fill(a, phone, "阿梅", "secret1", "secret1");
		StandIn.waitFor("registration", a::isFinishing);

		JSONObject user = server.store.userByPhone(phone);
		assertEquals("阿梅", user.getString("name"));
		// The result intent flags the registration as successful for the caller.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("regist_success", false));
		PrefStore prefs = new PrefStore(a);
		assertEquals(user.getString("uid"), prefs.getValue("login_phone"));

		HuashuoSettingActivity settings = Robolectric.buildActivity(HuashuoSettingActivity.class).setup().get();
		// A following settings screen switches ibg_udid to the new uid and shows the new name.
		assertEquals(user.getString("uid"), prefs.getValue("ibg_udid"));
		assertTrue(Screen.texts(settings).contains("阿梅"));
	}

	@Test
	public void refusesMismatchedPasswordsAndATakenPhone() throws Exception {
		String phone = Users.newPhone();
		Users.register(phone, "先来", "secret1");
		UserRegistActivity a = open();

		fill(a, Users.newPhone(), "后到", "secret1", "secret2");
		// The two passwords differ, so the refusal comes before any request.
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

		fill(a, phone, "后到", "secret1", "secret1");
		TextView info = (TextView) a.findViewById(R.id.ret_info);
		// The taken-phone refusal is written into ret_info rather than shown as a toast, so the
		// test waits for that text.
		StandIn.waitFor("the refusal", () -> info.getText().length() > 0);
		assertEquals("注册失败！原因：该手机号已注册", info.getText().toString());
		assertFalse(a.isFinishing());
	}
}
