/*
 * Robolectric test for HuashuoMainPageActivity, the square that hosts the latest, recommended and
 * hot lists as embedded activities of its LocalActivityManager. tab() switches by tapping a title
 * and returns whichever activity the manager reports as current. The test checks the extras each
 * embedded list gets, that switching tabs swaps the child views in rootView, and that 发帖 leads to
 * the login screen or the composer depending on whether a user is registered.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.almefen.ui.PostedActivity;

import selnotia.basic.UserLoginActivity;
import selnotia.lbbs.LbbsFlagPostsActivity;
import selnotia.lbbs.LbbsHotPostsActivity;
import selnotia.lbbs.LbbsLastPostsActivity;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class HuashuoMainPageActivityTest {

	/**
	 * Finds the tab title by its text in the whole window and clicks it, then returns the
	 * manager's current activity for the caller to check.
	 */
	static Activity tab(HuashuoMainPageActivity square, String title) throws Exception {
		Screen.click(square.getWindow().getDecorView(), title);
		StandIn.waitFor("the tab", () -> true);
		return square.getLocalActivityManager().getCurrentActivity();
	}

	/** The square embeds the latest, recommended and hot lists; 发帖 opens the composer, or the login when logged out. */
	@Test
	public void tabsShowTheirListsAndThePostButtonNeedsALogin() throws Exception {
		StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		HuashuoMainPageActivity square = Robolectric.buildActivity(HuashuoMainPageActivity.class).setup().get();
		assertTrue(Screen.texts(square).contains("焦点坊坛"));
		// Before any tab is tapped, the square already holds the latest-posts list as its current
		// activity.
		Activity last = square.getLocalActivityManager().getCurrentActivity();
		assertTrue(last instanceof LbbsLastPostsActivity);
		// The default passed here is true, so this passes only if the square put user_start=false
		// into the embedded list's Intent explicitly.
		assertFalse(last.getIntent().getBooleanExtra("user_start", true));

		Activity flag = tab(square, "推荐话题");
		assertTrue(flag instanceof LbbsFlagPostsActivity);
		// The default is 0, so this checks that the recommended list was started with title_pos
		// set to 2.
		assertEquals(2, flag.getIntent().getIntExtra("title_pos", 0));
		assertTrue(tab(square, "热门话题") instanceof LbbsHotPostsActivity);
		// After switching to the hot tab, the recommended list's decor view is no longer a child
		// of rootView, so indexOfChild returns -1.
		assertEquals(-1, square.rootView.indexOfChild(flag.getWindow().getDecorView()));
		tab(square, "最新互动");
		// Going back to 最新互动 puts the same instance's decor view at index 0 instead of creating a
		// new list.
		assertEquals(last.getWindow().getDecorView(), square.rootView.getChildAt(0));

		// No user is registered yet, so 发帖 must start the login screen; getNextStartedActivity
		// takes that Intent off the queue before the second click.
		Screen.click(square.getWindow().getDecorView(), "发帖");
		assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Users.register("广场常客");
		Screen.click(square.getWindow().getDecorView(), "发帖");
		assertEquals(PostedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
