/*
 * Robolectric test of the app's navigation across three screens: the DGCViewActivity tabs, the
 * sliding-menu screen HuashuoViewMenuActivity and the HuashuoViewActivity tab host. page() taps a
 * tab of a TabActivity host and returns the activity it now shows; pick() taps a row of the menu
 * list by its title. The test reaches the menu screen from the home screen's options menu, opens
 * the sliding menu with back, visits pages through the rows, quits, and then checks the tab host's
 * tabs.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import selnotia.pindao.PindaoActivity;
import selnotia.pindao.PindaoDTActivity;
import selnotia.sns.DGCFriendActivity;
import selnotia.sns.UserFriendsViewActivity;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HuashuoViewMenuActivityTest {

	/**
	 * The cast means only hosts that are TabActivity can be passed; the tab is chosen by its index
	 * in the tab widget.
	 */
	static Activity page(ActivityGroup host, int tab) throws Exception {
		((android.app.TabActivity) host).getTabWidget().getChildTabViewAt(tab).performClick();
		StandIn.waitFor("the tab", () -> true);
		return host.getLocalActivityManager().getCurrentActivity();
	}

	static Activity pick(HuashuoViewMenuActivity menu, String title) throws Exception {
		ListView list = menu.menuList;
		// indexOfTab gives the row among the menu entries; adding the header count turns it into a
		// list position.
		int pos = HuashuoViewMenuActivity.indexOfTab(title) + list.getHeaderViewsCount();
		// Builds the row view from the adapter, so the click listener gets a real view for that
		// position.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		StandIn.waitFor("the page", () -> true);
		return menu.activityManager.getCurrentActivity();
	}

	@Test
	public void mainNavigationMovesBetweenTabsAndMenuScreens() throws Exception {
		StandIn.server();
		DGCViewActivity first = Robolectric.buildActivity(DGCViewActivity.class).setup().get();
		assertTrue(page(first, 2) instanceof DGCFriendActivity);
		assertTrue(page(first, 3) instanceof DGCUserHomeActivity);
		Activity home = page(first, 0);
		assertTrue(home instanceof DGCMainActivity);

		// the home screen's menu "back home" opens the sliding-menu screen on its first page
		shadowOf(home).clickMenuItem(R.id.opt_back_home);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<HuashuoViewMenuActivity> shown = Robolectric.buildActivity(HuashuoViewMenuActivity.class, next).setup();
		HuashuoViewMenuActivity menu = shown.get();
		// The menu screen first shows PindaoDTActivity as its current page.
		assertTrue(menu.activityManager.getCurrentActivity() instanceof PindaoDTActivity);
		// Back opens the sliding menu and does not leave the screen; the wait checks AppState.
		menu.onBackPressed();
		StandIn.waitFor("the menu", AppState::isSlidingMenuOpen);
		assertTrue(Screen.texts(menu).containsAll(Arrays.asList("未登录", "首页", "广场", "动态", "附近", "朋友", "设置", "退出")));
		assertTrue(pick(menu, "广场") instanceof HuashuoMainPageActivity);
		// Picking a page closes the sliding menu again.
		assertFalse(AppState.isSlidingMenuOpen());
		assertTrue(pick(menu, "朋友") instanceof UserFriendsViewActivity);
		assertTrue(pick(menu, "设置") instanceof HuashuoSettingActivity);
		// 退出 finishes the menu screen; the page it left open is kept so its destruction can be
		// checked.
		Activity last = pick(menu, "退出");
		assertTrue(menu.isFinishing());
		StandIn.waitFor("the unread counter", () -> menu.unreadCounter != null); // started right after the screen, at uptime 2 s
		// Moves the screen through pause, stop and destroy, which must destroy the embedded page
		// with it.
		shown.pause().stop().destroy(); // the open page goes with the screen
		assertTrue(last.isDestroyed());

		// the bottom-tab screen the forum lists go back to
		HuashuoViewActivity tabs = Robolectric.buildActivity(HuashuoViewActivity.class).setup().get();
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof PindaoActivity);
		assertTrue(page(tabs, 1) instanceof HuashuoFeedActivity);
		assertTrue(page(tabs, 3) instanceof HuashuoSettingActivity);
		// The tab host holds four tabs, index 3 being the settings page.
		assertEquals(4, tabs.getTabWidget().getTabCount());
	}
}
