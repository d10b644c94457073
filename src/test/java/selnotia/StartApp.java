package selnotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.HuashuoLauncherActivity;
import selnotia.store.PrefStore;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import standin.StandInServer;

/**
 * Starts the program in its host here, Robolectric: the stand-in server on 127.0.0.1 (HTTP and the chat ports), then the app from
 * HuashuoLauncherActivity, pointed at that server; prints the texts of the screen it lands on. Asserts nothing.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = StandIn.server();
		StandIn.chat();
		System.out.println("stand-in server: http://127.0.0.1:" + server.port());
		Robolectric.buildActivity(HuashuoLauncherActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		PrefStore prefs = new PrefStore(screen);
		StandIn.waitFor("a session for this device", () -> prefs.getValue("session_id") != null);
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("device udid: " + prefs.getValue("ibg_udid") + ", session: " + prefs.getValue("session_id"));
		for (String text : Screen.texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
