/*
 * Starts the app from HuashuoLauncherActivity with the server address pointed at a closed local
 * port. The launcher hands on to DGCViewActivity, whose home tab and labels still show. Its
 * user-status poll ends with the client's connection-failed JSON, every unread badge stays hidden,
 * and nothing is stored in PrefStore.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.store.PrefStore;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HuashuoLauncherActivityTest {

	@Test
	public void launcherShowsHomeTabAndRequestsEndAsFailedConnections() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int closedPort;
		// Port 0 yields a free port; once the socket is closed, nothing listens there and requests
		// to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		StandIn.pointAt("127.0.0.1:" + closedPort);

		// The launcher itself is not kept; only the intent it starts is used to build the view
		// screen.
		Robolectric.buildActivity(HuashuoLauncherActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DGCViewActivity.class.getName(), next.getComponent().getClassName());
		DGCViewActivity view = Robolectric.buildActivity(DGCViewActivity.class, next).setup().get();

		assertTrue(view.getLocalActivityManager().getCurrentActivity() instanceof DGCMainActivity);
		assertTrue(Screen.texts(view).containsAll(Arrays.asList("主页", "频道", "朋友", "我", "我要爆料", "焦点访谈")));

		// The status poll gets the client's "no connection" answer; no badge shows, nothing is cached.
		StandIn.waitFor("the status poll to end", () -> view.notifyCenter.userStatus != null);
		assertTrue(view.notifyCenter.userStatus.getBoolean("connect_failed"));
		assertEquals("无法联网", view.notifyCenter.userStatus.getString("msg"));
		for (View badge : view.unreadMarks.values()) {
			assertEquals(View.GONE, badge.getVisibility());
		}
		PrefStore prefs = new PrefStore(app);
		// Neither a cached status JSON nor a session id may be saved from a failed answer.
		assertNull(prefs.getValue("user-status-all-json"));
		assertNull(prefs.getValue("session_id"));
	}
}
