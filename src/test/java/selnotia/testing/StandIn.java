package selnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.log.LocalStore;
import standin.ChatPorts;
import standin.StandInServer;

/** Test support: the stand-in server of this JVM with the app pointed at it, and waiting for the app's async work. */
public final class StandIn {
	private StandIn() {
	}

	/** Starts the stand-in server on first use and stores its address as the app's server host. */
	public static StandInServer server() throws Exception {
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

	/** Runs the main looper, its clock moving with real time, until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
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
