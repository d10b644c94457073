/*
 * Checks UserLoginActivity for a registered user whose saved login was cleared with
 * UserHomeActivity.logout. open types the phone and password, resets toasts and clicks login,
 * returning the screen without waiting. A correct login finishes the screen, stores the uid as
 * login_phone and ibg_udid and the name as user-name, and sets login_success. A short password is
 * refused locally, while a wrong one is refused by the server.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
	final PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());

	UserLoginActivity open(String phone, String pwd) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.phone)).setText(phone);
		((TextView) a.findViewById(R.id.pwd)).setText(pwd);
		// Toasts are reset before the click so any toast read afterwards comes from this login.
		ShadowToast.reset();
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		String phone = Users.newPhone();
		String uid = Users.register(phone, "小林", "secret1");
		UserHomeActivity.logout(prefs);

		UserLoginActivity a = open(phone, "secret1");
		StandIn.waitFor("the login", a::isFinishing);
		assertEquals(uid, prefs.getValue("login_phone"));
		// After login the user's uid replaces the device udid.
		assertEquals(uid, prefs.getValue("ibg_udid"));
		assertEquals("小林", prefs.getValue("user-name"));
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("login_success", false));
	}

	@Test
	public void refusesAShortPasswordAndAWrongOne() throws Exception {
		String phone = Users.newPhone();
		Users.register(phone, "小周", "secret1");
		UserHomeActivity.logout(prefs);

		// Five characters fail the local format check, so the toast is there at once.
		open(phone, "12345");
		assertEquals("密码格式不正确！", ShadowToast.getTextOfLatestToast());

		UserLoginActivity a = open(phone, "wrong12");
		// The wrong password goes to the server, so its toast is waited for.
		StandIn.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败！原因：手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A refused login leaves no account saved.
		assertNull(prefs.getValue("login_phone"));
	}
}
