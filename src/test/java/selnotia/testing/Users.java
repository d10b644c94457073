package selnotia.testing;

import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import selnotia.basic.UserLoginActivity;
import selnotia.basic.UserRegistActivity;
import selnotia.circle.MyCardActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import standin.StandInServer;

/** Test support: accounts made the way a user makes them, through the app's register screen. */
public final class Users {
	private static int count;

	private Users() {
	}

	/** A new phone number each call, so tests sharing the stand-in never collide. */
	public static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + ++count) % 100000000);
	}

	/** Registers a new account on the register screen and returns its user id; the app is then signed in as it. */
	public static String register(String phone, String name, String pwd) throws Exception {
		StandIn.server();
		ActivityController<UserRegistActivity> c = Robolectric.buildActivity(UserRegistActivity.class).setup();
		UserRegistActivity a = c.get();
		StandIn.waitFor("the device's session", () -> new PrefStore(a).getValue("session_id") != null);
		((TextView) a.findViewById(R.id.phone)).setText(phone);
		((TextView) a.findViewById(R.id.name)).setText(name);
		((TextView) a.findViewById(R.id.pwd1)).setText(pwd);
		((TextView) a.findViewById(R.id.pwd2)).setText(pwd);
		a.findViewById(R.id.regist_btn).performClick();
		PrefStore prefs = new PrefStore(a);
		StandIn.waitFor("registration", a::isFinishing);
		String uid = prefs.getValue("login_phone");
		if (uid == null || !uid.equals(prefs.getValue("ibg_udid"))) {
			throw new AssertionError("not signed in after registering " + phone);
		}
		c.pause().stop().destroy();
		return uid;
	}

	public static String register(String name) throws Exception {
		return register(newPhone(), name, "secret1");
	}

	/** Logs in on the login screen (to act as another registered user); returns the user id. */
	public static String login(String phone, String pwd) throws Exception {
		ActivityController<UserLoginActivity> c = Robolectric.buildActivity(UserLoginActivity.class).setup();
		UserLoginActivity a = c.get();
		((TextView) a.findViewById(R.id.phone)).setText(phone);
		((TextView) a.findViewById(R.id.pwd)).setText(pwd);
		a.findViewById(R.id.login_btn).performClick();
		StandIn.waitFor("login", a::isFinishing);
		c.pause().stop().destroy();
		return new PrefStore(a).getValue("login_phone");
	}

	/** Fills in and saves the signed-in user's contact card on the card screen. */
	public static MyCardActivity saveCard(String name, String phone) throws Exception {
		MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		((TextView) a.findViewById(R.id.name)).setText(name);
		((TextView) a.findViewById(R.id.phone)).setText(phone);
		((TextView) a.findViewById(R.id.email)).setText("me@example.com");
		((TextView) a.findViewById(R.id.home_addr)).setText("东莞南城");
		((TextView) a.findViewById(R.id.desc)).setText("爱读书");
		a.findViewById(R.id.save_mycard).performClick();
		StandIn.waitFor("the saved card", a::isFinishing);
		return a;
	}

	/** Makes two users 网友 (1) or 朋友 (2) of each other, as an accepted request leaves them. */
	public static void relate(StandInServer server, String a, String b, int flag) throws Exception {
		for (String[] p : new String[][] {{a, b}, {b, a}}) {
			server.store.table("friends").add(new JSONObject().put("uid", p[0]).put("fuid", p[1]).put("flag", flag)
					.put("time", System.currentTimeMillis() / 1000));
		}
	}
}
