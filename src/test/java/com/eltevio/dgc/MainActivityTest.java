/*
 * Checks MainActivity's bottom tabs and its server-driven home channel tabs under Robolectric. A
 * user is registered, the activity is built, and StandIn.waitFor polls until the server's
 * navigation is shown. Tab order chosen by dragging in the popup must survive destroying and
 * rebuilding the activity. A channel the server stops recommending must disappear while the rest
 * keep the user's order. tabs() reads the labels of the scrolling tab strip, and touch() sends
 * single touch events at a view's centre.
 */
package com.eltevio.dgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.eltevio.dgc.activity.FriendListActivity;
import com.eltevio.dgc.fragment.PostsCollectionFragment;

import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** The bottom bar pages home, 专题 and 我; 朋友 opens the chat hub. */
	@Test
	public void switchesBottomTabs() throws Exception {
		Users.register("阿明");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, a.viewPager.getCurrentItem());
		// Home, 专题 and 我 map to pager pages 0, 1 and 2.
		a.findViewById(R.id.section_btn_ll).performClick();
		assertEquals(1, a.viewPager.getCurrentItem());
		a.findViewById(R.id.me_btn_ll).performClick();
		assertEquals(2, a.viewPager.getCurrentItem());
		a.findViewById(R.id.home_btn_ll).performClick();
		assertEquals(0, a.viewPager.getCurrentItem());
		// 朋友 opens FriendListActivity and leaves the pager on page 0.
		a.findViewById(R.id.friend_btn_ll).performClick();
		assertEquals(FriendListActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, a.viewPager.getCurrentItem());
	}

	/** The home tabs come from the server's navigation; a channel dragged to the front in the popup stays there. */
	@Test
	public void homeTabsFromServerReorderedByDragAndKept() throws Exception {
		Users.register("阿明");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The home tabs are filled once the server's navigation arrives. 汽车频道 marks its arrival.
		StandIn.waitFor("the server's tabs", () -> tabs(c.get()).contains("汽车频道"));
		List<String> before = tabs(c.get());
		// The first six tabs come in this order, with 房产频道 at index 5.
		assertEquals("[热点, 最新回复, 语音, 图片, 活动, 房产频道]", before.subList(0, 6).toString());

		c.get().findViewById(R.id.home_nav_jt_ll).performClick();
		GridView grid = c.get().popupWindow.getContentView().findViewById(R.id.dragGridView);
		// Laying the grid out at 480x400 gives its children real bounds, so touch() can aim at
		// their centres.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 400);
		// Child 5 is 房产频道, dragged onto the first cell.
		View from = grid.getChildAt(5), to = grid.getChildAt(0);
		touch(grid, MotionEvent.ACTION_DOWN, from);
		// A reduced alpha on the pressed cell shows the drag has started.
		StandIn.waitFor("the drag to start", () -> from.getAlpha() < 1f);
		touch(grid, MotionEvent.ACTION_MOVE, to);
		touch(grid, MotionEvent.ACTION_UP, to);
		// Finishing the popup applies the new order to the tabs.
		c.get().findViewById(R.id.pop_win_hint_finish).performClick();
		assertEquals("房产频道", tabs(c.get()).get(0));
		// The activity is destroyed before a new one is built, so the order must come from saved
		// state.
		c.pause().stop().destroy();

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Expected order: the item at index 5 moved to the front and the rest shifted.
		before.add(0, before.remove(5));
		assertEquals(before, tabs(again));
		ViewPager pages = again.findViewById(R.id.viewpager);
		// The first page of the pager is a PostsCollectionFragment.
		assertTrue(((com.eltevio.dgc.adapter.FragmentTabAdapter) pages.getAdapter()).getItem(0) instanceof PostsCollectionFragment);
	}

	/** A channel the server no longer recommends leaves the tabs; the order the user chose stays for the rest. */
	@Test
	public void channelDroppedFromTheNavigationLeavesTheTabs() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿明");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.waitFor("the server's tabs", () -> tabs(c.get()).contains("汽车频道"));
		List<String> before = tabs(c.get());
		c.pause().stop().destroy();
		// Clearing tj on channel 802 stops the server recommending it. The finally block sets it
		// back so the store is left as it was.
		server.store.find("channels", "id", "802").put("tj", false);
		try {
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The new activity syncs with the server and must drop 婚嫁频道.
			StandIn.waitFor("the tabs synced", () -> !tabs(again).contains("婚嫁频道"));
			before.remove("婚嫁频道");
			// The remaining tabs keep the order the first run showed.
			assertEquals(before, tabs(again));
		} finally {
			server.store.find("channels", "id", "802").put("tj", true);
		}
	}

	static List<String> tabs(MainActivity a) {
		// The tab labels sit in the first child of scrolling_tabs.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.scrolling_tabs)).getChildAt(0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			out.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tabs)).getText().toString());
		}
		return out;
	}

	static void touch(View grid, int action, View at) {
		long now = SystemClock.uptimeMillis();
		// One event with down and event time both now, at the centre of the target view, with no
		// meta state.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
	}
}
