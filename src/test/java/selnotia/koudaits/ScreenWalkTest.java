package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import selnotia.basic.UserLoginActivity;
import selnotia.basic.UserRegistActivity;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;

/**
 * Walks from the start by touch on a phone of 360 x 740 dp: the tabs, sign-in and register, a channel from the
 * channel list, a dialog and the settings. On each screen every control that shows a word or listens for clicks
 * has a size and lies on the screen, and each touch lands on the control it aims at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

	@Test
	public void everyControlOnTheWayInHasASizeOnTheScreenAndTakesItsTouch() throws Exception {
		// Native graphics runs in a sandbox of its own, whose stand-in can't share the other tests' port.
		String port = System.getProperty("standin.port");
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("standin.port", String.valueOf(free.getLocalPort()));
		}
		StandIn.server();
		if (port == null) {
			System.clearProperty("standin.port");
		} else {
			System.setProperty("standin.port", port);
		}
		Robolectric.buildActivity(HuashuoLauncherActivity.class).setup();
		DGCViewActivity view = Robolectric.buildActivity(DGCViewActivity.class, next()).setup().get();
		PrefStore prefs = new PrefStore(view);
		StandIn.waitFor("a session for this device", () -> prefs.getValue("session_id") != null);
		settle();
		View root = view.getWindow().getDecorView();
		checkControls("home tab", root);
		touch(root, page(view, R.id.pindao_tips));
		UserLoginActivity login = open(UserLoginActivity.class);
		touch(login.getWindow().getDecorView(), login.findViewById(R.id.regist_btn));
		open(UserRegistActivity.class);

		showTab(view, 1);
		AdapterView<?> channels = (AdapterView<?>) page(view, R.id.list);
		touch(root, channels.getChildAt(0));
		open(DGCLbbsMainActivity.class);

		showTab(view, 2);
		touch(root, page(view, R.id.friend_feed_area));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue("a touch on 朋友动态 asks the guest to sign in", ask != null && ask.isShowing());
		checkControls("sign-in dialog", ask.getWindow().getDecorView());
		ask.dismiss();

		showTab(view, 3);
		touch(root, page(view, R.id.user_home_setting));
		open(HuashuoSettingActivity.class);
		showTab(view, 0);
	}

	static void showTab(DGCViewActivity view, int tab) throws Exception {
		View root = view.getWindow().getDecorView();
		touch(root, view.getTabWidget().getChildTabViewAt(tab));
		assertEquals(tab, view.getTabHost().getCurrentTab());
		checkControls("tab " + tab, root);
	}

	/** A view of the tab's page, which is a window of its own inside the tab host. */
	static View page(DGCViewActivity view, int id) {
		return view.getLocalActivityManager().getCurrentActivity().findViewById(id);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen the last touch asked for and checks its controls. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		Intent intent = next();
		assertNotNull("the touch opens " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		checkControls(type.getSimpleName(), screen.getWindow().getDecorView());
		return screen;
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** A finger's tap at the middle of the target, given to the window as a user's touch is. */
	static void touch(View root, View target) throws Exception {
		checkControl("touch target", root, target);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	/** Every shown control that has a word or takes clicks: a size, on the screen (in a scrolling view, across it). */
	static void checkControls(String screen, View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		boolean control = v.hasOnClickListeners() || v instanceof TextView && ((TextView) v).getText().length() > 0;
		if (control) {
			checkControl(screen, v.getRootView(), v);
		}
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
			checkControls(screen, ((ViewGroup) v).getChildAt(i));
		}
	}

	static void checkControl(String screen, View root, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		String what = screen + ": " + describe(v) + " at " + at[0] + "," + at[1] + " is " + v.getWidth() + "x" + v.getHeight();
		assertTrue(what, v.getWidth() > 0 && v.getHeight() > 0);
		assertTrue(what + ", off the screen", at[0] >= 0 && at[0] + v.getWidth() <= root.getWidth());
		assertTrue(what + ", off the screen", scrolls(v) || at[1] >= 0 && at[1] + v.getHeight() <= root.getHeight());
	}

	static boolean scrolls(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView || p instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	static String describe(View v) {
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		return v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
	}
}
