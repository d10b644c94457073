/*
 * Checks how a first screen gets a device udid and a session from the StandIn server, stores them
 * in PrefStore, and how SelnotiaBaseService picks up the same values. The first test follows the
 * launcher to the screen it starts. The second checks that a later screen reuses the session
 * without creating a user. It also checks that after the preferences file is cleared, the udid
 * kept in DataCache comes back with a new session. Both tests share one application and one
 * PrefStore over it.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.cache.DataCache;
import selnotia.global.SelnotiaBaseService;
import selnotia.koudaits.DGCMainActivity;
import selnotia.koudaits.HuashuoLauncherActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelnotiaBaseActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	final PrefStore prefs = new PrefStore(app);

	@Test
	public void newDeviceGetsUdidAndSessionOnFirstScreen() throws Exception {
		StandInServer server = StandIn.server();
		Robolectric.buildActivity(HuashuoLauncherActivity.class).setup();
		Intent first = shadowOf(app).getNextStartedActivity();
		// The launcher only starts its next screen, so that intent's component class is loaded by
		// name and built with the same intent to run its start-up.
		Robolectric.buildActivity(Class.forName(first.getComponent().getClassName()).asSubclass(android.app.Activity.class), first).setup();

		StandIn.waitFor("a session", () -> prefs.getValue("session_id") != null);
		String udid = prefs.getValue("ibg_udid");
		// The server must have recorded the udid as a device user, with the same safe_md5 the app
		// stored.
		assertTrue(server.store.user(udid).getBoolean("device"));
		assertEquals(server.store.user(udid).getString("safe_md5"), prefs.getValue("safe_md5"));
		// The server's session map must resolve the stored session id back to the same udid.
		assertEquals(udid, server.store.sessions.get(prefs.getValue("session_id")));

		// The service is only created, not started, and must already hold the udid and session id
		// the screen saved.
		SelnotiaBaseService service = Robolectric.buildService(SelnotiaBaseService.class).create().get();
		assertEquals(udid, service.udid);
		assertEquals(prefs.getValue("session_id"), service.sessionId);
	}

	@Test
	public void deviceKeepsItsUdidAndAfterClearedDataReusesTheOneOnTheCard() throws Exception {
		StandInServer server = StandIn.server();
		Robolectric.buildActivity(DGCMainActivity.class).setup();
		StandIn.waitFor("a session", () -> prefs.getValue("session_id") != null);
		String udid = prefs.getValue("ibg_udid");
		String session = prefs.getValue("session_id");
		// The user count is kept so the later steps can prove that no further device user is made.
		int users = server.store.users.size();

		// another screen asks for nothing
		Robolectric.buildActivity(UserRegistActivity.class).setup();
		// The half-second sleep gives any request this screen might start time to reach the server
		// before the session and user count are compared.
		Thread.sleep(500);
		StandIn.waitFor("its start", () -> true);
		assertEquals(session, prefs.getValue("session_id"));
		assertEquals(users, server.store.users.size());

		// app data cleared: the udid kept on the card comes back with a new session
		app.getSharedPreferences(PrefStore.PREFS_NAME, 0).edit().clear().commit();
		// The udid survives under the device_tmp_user_udid key in DataCache, which clearing the
		// preferences file does not touch.
		assertEquals(udid, new DataCache(app).getValue(app.getString(R.string.device_tmp_user_udid)));
		Robolectric.buildActivity(DGCMainActivity.class).setup();
		StandIn.waitFor("a new session", () -> prefs.getValue("session_id") != null);
		assertEquals(udid, prefs.getValue("ibg_udid"));
		// Same udid but a different session, and the user count below is unchanged, so the old
		// device user was reused rather than re-registered.
		assertNotEquals(session, prefs.getValue("session_id"));
		assertEquals(users, server.store.users.size());
	}
}
