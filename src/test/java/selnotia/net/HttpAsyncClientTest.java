/*
 * Checks how HttpRequester handles a session the server no longer knows. If the server can renew
 * the session, the new id is stored and the user stays signed in. If it cannot, the stored sign-in
 * is cleared. Both tests use userInfo, which sends one user-info request through a fresh requester
 * and waits for the listener's result.
 */
package selnotia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncClientTest {
	final Application app = RuntimeEnvironment.getApplication();
	final PrefStore prefs = new PrefStore(app);

	/** Asks for the user's info as the user home does and waits for the answer. */
	JSONObject userInfo(String uid) throws Exception {
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		HttpRequester requester = new HttpRequester(prefs);
		requester.setListener(new HttpRequester.RequestListener() {
			public void onRequestStart() {
			}

			public boolean onParse(JSONObject json) {
				return true;
			}

			// Keeps the answer for the wait below; both session outcomes arrive here as JSON
			// carrying session_failed.
			public boolean onResult(JSONObject json) {
				answer.set(json);
				return true;
			}
		});
		requester.request(R.string.get_user_info_url, "phone_uid", uid);
		StandIn.waitFor("the answer", () -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void requestAfterSessionDroppedRenewsIt() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("老会话");
		String old = prefs.getValue("session_id");
		// Dropping every session on the server makes the stored session_id unknown there.
		server.store.dropSessions();

		JSONObject answer = userInfo(uid);
		assertTrue(answer.getBoolean("session_failed"));
		assertEquals(app.getString(R.string.session_refresh), answer.getString("msg"));
		String renewed = prefs.getValue("session_id");
		assertNotEquals(old, renewed);
		// The new id maps to the same user in the server's sessions.
		assertEquals(uid, server.store.sessions.get(renewed));
		// still signed in; the request sent again goes through
		assertEquals(uid, prefs.getValue("login_phone"));
		assertEquals("老会话", userInfo(uid).getString("name"));
	}

	@Test
	public void sessionTheServerWontRenewSignsOut() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("被遗忘");
		server.store.dropSessions();
		// With the user removed as well, the server cannot renew the session.
		server.store.users.remove(uid);

		JSONObject answer = userInfo(uid);
		assertTrue(answer.getBoolean("session_failed"));
		assertEquals(app.getString(R.string.session_timeout), answer.getString("msg"));
		// The login phone, ibg_udid and session id are all cleared, which signs the user out.
		assertNull(prefs.getValue("login_phone"));
		assertNull(prefs.getValue("ibg_udid"));
		assertNull(prefs.getValue("session_id"));
	}
}
