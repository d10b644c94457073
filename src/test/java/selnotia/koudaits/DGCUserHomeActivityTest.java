/*
 * Tests DGCUserHomeActivity as the fourth tab of DGCViewActivity, reached by clicking tab index 3
 * and taking the current local activity. Logging out through the confirm dialog clears login_phone
 * and restores ibg_udid to the device udid. It also broadcasts a switch to the 主页 tab and a
 * login-status change with no tab_id. In the op menu, the ok button leads to UserInfoActivity,
 * whose save renames the user on the server and on screen, and the middle button leads to logging
 * in as another account. The link rows open the about page, the card, the user page and the
 * settings.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selnotia.basic.UserInfoActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.circle.MyCardActivity;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.post.MoreInfoWebViewActivity;
import selnotia.store.PrefStore;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class DGCUserHomeActivityTest {
	/** The "我" tab of the first screen, as the user reaches it. */
	DGCUserHomeActivity openMeTab() throws Exception {
		DGCViewActivity view = Robolectric.buildActivity(DGCViewActivity.class).setup().get();
		view.getTabWidget().getChildTabViewAt(3).performClick();
		return (DGCUserHomeActivity) view.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void logsOutBackToTheDeviceUdid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PrefStore prefs = new PrefStore(app);
		Users.register("老陈");
		// The device udid is read right after registration; after logout, ibg_udid must fall back
		// to this value.
		String device = prefs.getValue(app.getString(R.string.device_tmp_user_udid));
		DGCUserHomeActivity home = openMeTab();
		StandIn.waitFor("the profile", () -> Screen.texts(home).contains("老陈"));

		// Clearing first leaves only the broadcasts caused by the logout for the checks below.
		shadowOf(app).clearBroadcastIntents();
		home.findViewById(R.id.user_home_logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

		assertNull(prefs.getValue("login_phone"));
		assertEquals(device, prefs.getValue("ibg_udid"));
		List<String> sent = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Each broadcast is keyed as action:tab_id; a missing extra prints as null, which is
			// how the login-status broadcast is matched.
			sent.add(i.getAction() + ":" + i.getStringExtra("tab_id"));
		}
		assertTrue(sent.toString(), sent.contains(app.getString(R.string.huashuo_view_action) + ":主页"));
		assertTrue(sent.toString(), sent.contains(app.getString(R.string.user_login_status_action) + ":null"));
		StandIn.waitFor("the logged-out home", () -> Screen.texts(home).contains(app.getString(R.string.dgc_user_home_unlogin_title)));
	}

	@Test
	public void accountMenuEditsTheNameAndSwitchesAccounts() throws Exception {
		// The account registered last is the one the 我 tab shows, so 老大 is registered after the
		// other account.
		String other = Users.newPhone();
		Users.register(other, "老二", "secret2");
		String uid = Users.register("老大");
		DGCUserHomeActivity home = openMeTab();
		StandIn.waitFor("the profile", () -> Screen.texts(home).contains("老大"));

		home.findViewById(R.id.op).performClick();
		// In the op menu dialog, btn_ok starts the name editor; further down, btn_middle starts a
		// new login.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), edit.getComponent().getClassName());
		UserInfoActivity editor = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();
		((TextView) editor.findViewById(R.id.input)).setText("大哥");
		editor.findViewById(R.id.save_btn).performClick();
		StandIn.waitFor("the new name", () -> Screen.texts(home).contains("大哥"));
		// The rename is checked both on screen and in the server's user record for uid.
		assertEquals("大哥", StandIn.server().store.user(uid).getString("name"));

		home.findViewById(R.id.op).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		UserLoginActivity loginScreen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
		((TextView) loginScreen.findViewById(R.id.phone)).setText(other);
		((TextView) loginScreen.findViewById(R.id.pwd)).setText("secret2");
		// Logging in with the other phone and password must make the already open home tab show
		// 老二, without rebuilding it.
		loginScreen.findViewById(R.id.login_btn).performClick();
		StandIn.waitFor("the other account", () -> Screen.texts(home).contains("老二"));
	}

	@Test
	public void opensItsLinks() throws Exception {
		String uid = Users.register("老五");
		DGCUserHomeActivity home = openMeTab();
		Application app = RuntimeEnvironment.getApplication();

		home.findViewById(R.id.user_home_about).performClick();
		Intent about = shadowOf(app).getNextStartedActivity();
		MoreInfoWebViewActivity page = Robolectric.buildActivity(MoreInfoWebViewActivity.class, about).setup().get();
		WebView web = (WebView) page.findViewById(R.id.more_info_wv);
		// The about link loads a URL on the loopback host at the server's port, with path
		// down_app_url.
		assertEquals("http://127.0.0.1:" + StandIn.server().port() + "/down_app_url", shadowOf(web).getLastLoadedUrl());

		home.findViewById(R.id.user_home_my_card).performClick();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), card.getComponent().getClassName());
		// The card and the user page both carry the registered uid as extra uid.
		assertEquals(uid, card.getStringExtra("uid"));
		home.findViewById(R.id.user_home_user_page).performClick();
		Intent userPage = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsUserHomeActivity.class.getName(), userPage.getComponent().getClassName());
		assertEquals(uid, userPage.getStringExtra("uid"));
		home.findViewById(R.id.user_home_setting).performClick();
		assertEquals(HuashuoSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
