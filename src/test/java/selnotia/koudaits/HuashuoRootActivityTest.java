/*
 * Robolectric tests for HuashuoRootActivity and HuashuoViewActivity. The root embeds activities
 * through its LocalActivityManager and changes them when it receives a broadcast whose action is
 * the string resource huashuo_root_action, with a tab_id or op extra. send() builds and sends such
 * a broadcast. The first test follows the root from the main view to the friends view, back again
 * and then to quitting; the second sends a new Intent with the inner flag to the tab host.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import selnotia.sns.UserFriendsViewActivity;
import selnotia.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HuashuoRootActivityTest {

	/**
	 * Broadcasts on the root's action with one extra, the same shape for tab_id switches and for
	 * op commands.
	 */
	static void send(Activity a, String key, String value) throws Exception {
		a.sendBroadcast(new Intent(a.getString(R.string.huashuo_root_action)).putExtra(key, value));
		StandIn.waitFor("the broadcast", () -> true);
	}

	/** The root shows the main tabs, swaps to the friends view and back on its broadcasts, and quits on op=quit. */
	@Test
	public void swapsMainAndFriendsViewsOnBroadcasts() throws Exception {
		StandIn.server();
		HuashuoRootActivity root = Robolectric.buildActivity(HuashuoRootActivity.class).setup().get();
		// Moves the main looper's clock on by three seconds so that delayed startup work runs
		// before the views are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ViewGroup content = root.findViewById(android.R.id.content);
		// The main tab host is registered in the manager under the id "view".
		Activity main = root.getLocalActivityManager().getActivity("view");
		assertTrue(main instanceof HuashuoViewActivity);
		// assertSame checks identity: the embedded main window must be the exact first child of
		// the content view.
		assertSame(main.getWindow().getDecorView(), content.getChildAt(0));

		send(root, "tab_id", "朋友");
		Activity friends = root.getLocalActivityManager().getCurrentActivity();
		assertTrue(friends instanceof UserFriendsViewActivity);
		assertSame(friends.getWindow().getDecorView(), content.getChildAt(0));

		// Switching back reuses the main instance found above rather than creating a new one, and
		// selects tab 1.
		send(root, "tab_id", "动态");
		assertSame(main.getWindow().getDecorView(), content.getChildAt(0));
		assertEquals(1, ((HuashuoViewActivity) main).getTabHost().getCurrentTab());
		// op=quit finishes the root; the content view still holds one child view afterwards.
		send(root, "op", "quit");
		assertTrue(root.isFinishing());
		assertEquals(1, content.getChildCount());
	}

	/** Brought back with the inner flag, the tab host opens its last tab, 更多. */
	@Test
	public void theInnerFlagOpensTheLastTab() throws Exception {
		StandIn.server();
		ActivityController<HuashuoViewActivity> c = Robolectric.buildActivity(HuashuoViewActivity.class).setup();
		// newIntent hands the Intent to the running instance, and the idle lets its handling run
		// before the tab index is read.
		c.newIntent(new Intent(RuntimeEnvironment.getApplication(), HuashuoViewActivity.class).putExtra("inner", true));
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 3 is the fourth and last tab, which holds the settings activity.
		assertEquals(3, c.get().getTabHost().getCurrentTab());
		assertTrue(c.get().getLocalActivityManager().getCurrentActivity() instanceof HuashuoSettingActivity);
	}
}
