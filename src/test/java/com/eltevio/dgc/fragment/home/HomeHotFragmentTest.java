package com.eltevio.dgc.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.entity.HotInfo;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeHotFragmentTest {
	/** 热点: the posts, most replies first, under a banner of the newest picture posts; a row opens its post and is liked,
	 * unliked, collected and reported from its more button. */
	@Test
	public void hotPostsUnderTheBannerOpenAndActFromARow() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String uid = Users.register("阿明");
		String id = Forum.createChannel("糖水小吃", "发现本地好吃的小店，分享探店心得");
		Forum.post(id, "糖水小吃", "东城的糖水铺", "老字号的双皮奶，推荐大家去试试");
		Forum.postPhoto(id, "糖水小吃", "虎门的烧鹅", "皮脆肉嫩，每天下午四点出炉");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = PostsTabFragmentTest.tab(a, "热点");
		// More than three positions means post rows are present beyond the leading ones; the
		// banner is child 1 and the first post is at position 2.
		StandIn.waitFor("the hot posts", () -> list.getCount() > 3);
		StandIn.waitFor("the banner", () -> Screen.find(list.getChildAt(1), "虎门的烧鹅") != null);
		HotInfo hottest = (HotInfo) list.getItemAtPosition(2);
		View row = list.getChildAt(2);
		assertNotNull(Screen.find(row, hottest.getSubject()));
		// The loop starts at 3 and stops before the last position, so only the post rows after the
		// hottest are compared against it.
		for (int i = 3; i < list.getCount() - 1; i++) {
			HotInfo p = (HotInfo) list.getItemAtPosition(i);
			assertTrue(replies(hottest) >= replies(p));
		}

		list.performItemClick(row, 2, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), open.getComponent().getClassName());
		String post = hottest.getPost_id();
		assertEquals(post, open.getStringExtra("post_id"));

		TextView likes = row.findViewById(R.id.hot_item_good);
		String before = likes.getText().toString();
		// The popup is reopened before each action and before each read of its labels, so every
		// read reflects the row's state after the previous action.
		View popup = more(row, app);
		popup.findViewById(R.id.hot_more_pop_zan_ll).performClick();
		// Waiting for the like count to move away from its earlier text avoids depending on the
		// starting number; the unlike must then restore exactly that text.
		StandIn.waitFor("the like", () -> !before.contentEquals(likes.getText()));
		assertNotNull(praise(server, post, uid));
		popup = more(row, app);
		assertEquals("已赞", ((TextView) popup.findViewById(R.id.hot_more_zan_text)).getText().toString());
		popup.findViewById(R.id.hot_more_pop_zan_ll).performClick();
		StandIn.waitFor("the unlike", () -> before.contentEquals(likes.getText()));
		assertNull(praise(server, post, uid));

		more(row, app).findViewById(R.id.hot_more_pop_favorite_ll).performClick();
		StandIn.waitFor("the collect", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		more(row, app).findViewById(R.id.hot_more_pop_warning_ll).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		StandIn.waitFor("the report", () -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
		// The user's post_acts rows, in table order, render as action and reason: the collect as 0
		// with no reason, then the report as 1 with 广告.
		assertEquals("[0 , 1 广告]", acts(server, uid).stream().map(r -> r.optInt("action") + " " + r.optString("reason"))
				.collect(Collectors.toList()).toString());
		popup = more(row, app);
		assertEquals("已收藏", ((TextView) popup.findViewById(R.id.hot_more_add_text)).getText().toString());
		assertEquals("已举报", ((TextView) popup.findViewById(R.id.hot_more_pop_warning)).getText().toString());
	}

	/**
	 * Adds reply_num and subr_num as parsed ints, so "3" and "2" give 5; a non-numeric counter
	 * throws NumberFormatException.
	 */
	static int replies(HotInfo p) {
		return Integer.parseInt(p.getReply_num()) + Integer.parseInt(p.getSubr_num());
	}

	/**
	 * Filters the whole post_acts table by uid and keeps table order, which the joined string
	 * comparison above relies on.
	 */
	static List<JSONObject> acts(StandInServer server, String uid) {
		return server.store.table("post_acts").stream().filter(r -> r.optString("uid").equals(uid)).collect(Collectors.toList());
	}

	/** Taps the row's more button; returns the popup's content. */
	static View more(View row, Application app) {
		// The popup is read from the shadow application's latest popup window, so the click has to
		// come first.
		row.findViewById(R.id.hot_item_more).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/**
	 * Returns the first praises row for this post and user, or null when there is none; that is
	 * how the test tells liked from unliked.
	 */
	static JSONObject praise(StandInServer server, String postId, String uid) {
		return server.store.table("praises").stream()
				.filter(r -> r.optString("post_id").equals(postId) && r.optString("uid").equals(uid)).findFirst().orElse(null);
	}
}
