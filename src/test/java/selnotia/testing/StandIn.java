package selnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.log.LocalStore;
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
		Context app = RuntimeEnvironment.getApplication();
		new LocalStore(app, app.getString(R.string.remote_host_server_path_sec))
				.put(app.getString(R.string.remote_service_path), "127.0.0.1:" + server.port());
		return server;
	}

	/** Starts the stand-in's chat ports (TCP and UDP) on the port the app's udp_service_port names. */
	public static ChatPorts chat() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return ChatPorts.start(server(), Integer.parseInt(app.getString(R.string.udp_service_port)));
	}

	/**
	 * Each test runs a new app (a new Application): its first call stops what the app left running from earlier
	 * tests (polling threads, the status panel), as a process restart would.
	 */
	private static void stopEarlierTests() {
		Object app = RuntimeEnvironment.getApplication();
		if (app == lastApp) {
			return;
		}
		lastApp = app;
		AppState.panel = null;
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
