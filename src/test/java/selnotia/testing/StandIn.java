package selnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.db.HttpCacheDb;
import com.ixmerel.tools.http.CacheManager;

import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.log.LocalStore;
import selnotia.pindao.PindaoPrefs;
import standin.ChatPorts;
import standin.StandInServer;

/** Test support: the stand-in server of this JVM with the app pointed at it, and waiting for the app's async work. */
public final class StandIn {
	private StandIn() {
	}

	private static Object lastApp;

	/** Starts the stand-in server on first use and stores its address as the app's server host. */
	public static StandInServer server() throws Exception {
		stopEarlierTests();
		StandInServer server = StandInServer.shared();
		pointAt("127.0.0.1:" + server.port());
		// Outside hosts the code names (super links, the Baidu place search...) are answered by the stand-in too, as the proxy of the run.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Stores hostPort as the app's server host; returns the host it replaces. */
	public static String pointAt(String hostPort) {
		Context app = RuntimeEnvironment.getApplication();
		LocalStore hosts = new LocalStore(app, app.getString(R.string.remote_host_server_path_sec));
		String before = hosts.getString(app.getString(R.string.remote_service_path));
		hosts.put(app.getString(R.string.remote_service_path), hostPort);
		return before;
	}

	/** Starts the stand-in's chat ports (TCP and UDP) on the port the app's udp_service_port names. */
	public static ChatPorts chat() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return ChatPorts.start(server(), Integer.parseInt(app.getString(R.string.udp_service_port)));
	}

	/**
	 * Each test runs a new app (a new Application): its first call stops what the app left running from earlier
	 * tests (polling threads, the status panel, the recommended channels), as a process restart would.
	 */
	private static void stopEarlierTests() {
		Object app = RuntimeEnvironment.getApplication();
		if (app == lastApp) {
			return;
		}
		lastApp = app;
		AppState.notifyCenter = null;
		PindaoPrefs.tjList = null;
		resetDgcStatics();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getName();
			if (name.startsWith("selnotia.") || name.startsWith("com.eltevio.") || name.startsWith("com.ixmerel.")) {
				try {
					Field running = t.getClass().getDeclaredField("running");
					running.setAccessible(true);
					running.setBoolean(t, false);
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a thread without a loop flag just gets the interrupt
				}
				t.interrupt();
			}
		}
	}

	/** The com.eltevio.dgc screens' statics belong to the earlier app too: its preferences, databases and memory cache. */
	private static void resetDgcStatics() {
		try {
			Field prefs = AppPreferences.class.getDeclaredField("instance");
			prefs.setAccessible(true);
			prefs.set(null, null);
			AppPreferences.setContext(RuntimeEnvironment.getApplication());
			Field dbs = HttpCacheDb.class.getDeclaredField("instances");
			dbs.setAccessible(true);
			((Map<?, ?>) dbs.get(null)).clear();
			Field cache = CachedRequest.class.getDeclaredField("memoryCache");
			cache.setAccessible(true);
			for (String name : new String[] {"values", "expires"}) {
				Field map = CacheManager.class.getDeclaredField(name);
				map.setAccessible(true);
				((Map<?, ?>) map.get(cache.get(null))).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds; fails after twenty seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
