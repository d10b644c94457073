/*
 * Robolectric tests for HuashuoMainActivity, run against the server that StandIn.server() starts
 * and fills through the Users and Forum helpers. open() builds the activity with user_start set,
 * and the list loading finishes only after setup returns, so each test waits on a field or on the
 * shown text before it asserts. The first test taps tiles and posts and checks the Intent each one
 * starts, then adds a channel and refreshes. The second test points the app at a port where
 * nothing listens, reads the failure text, points it back at the server and retries.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HuashuoMainActivityTest {

	/**
	 * Runs the full create/start/resume cycle with user_start=true and returns at once, so the
	 * lists are usually not loaded yet when it returns.
	 */
	static HuashuoMainActivity open() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HuashuoMainActivity.class).putExtra("user_start", true);
		return Robolectric.buildActivity(HuashuoMainActivity.class, in).setup().get();
	}

	/** Hot posts and channel grids; a tile opens its channel, a post its view; refresh shows what is new. */
	@Test
	public void showsHotPostsAndChannelsAndRefreshes() throws Exception {
		StandIn.server();
		Users.register("阿骑");
		String kind = Forum.createChannel("骑行俱乐部", "周末骑行活动召集和路线分享");
		Forum.post(kind, "骑行俱乐部", "周六骑松山湖", "早上七点在市民广场集合，一起骑松山湖");

		HuashuoMainActivity a = open();
		// lastList stays null until the first load completes; reading the screen earlier would
		// find only the static labels.
		StandIn.waitFor("the lists", () -> a.lastList != null);
		List<String> texts = Screen.texts(a);
		assertTrue(texts.toString(), texts.containsAll(List.of("推荐关注", "骑行俱乐部", "房产频道")));
		// Tile 0 is expected to be the channel created above, so its kind_id must equal the id
		// that Forum.createChannel returned.
		Intent channel = Screen.tap(a.lastPindaoGrid, 0);
		assertEquals(LbbsMainCardListActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(kind, channel.getStringExtra("kind_id"));
		Intent view = Screen.tap(a.hsGrid, 0);
		assertEquals(LbbsPostViewActivity.class.getName(), view.getComponent().getClassName());
		// A tapped post passes the postId of the matching hsList entry, so hsGrid position 0 must
		// line up with hsList index 0.
		assertEquals(a.hsList.get(0).postId, view.getStringExtra("post_id"));

		// The channel is added after the first load, so it can appear on screen only through the
		// refresh below.
		Forum.createChannel("夜跑团", "每晚八点滨江夜跑，欢迎加入");
		a.titleLayout.getRefreshBtn().performClick();
		StandIn.waitFor("the refreshed lists", () -> Screen.texts(a).contains("夜跑团"));
	}

	/** When the server can't be reached the reason shows; 刷新 asks again for the longer lists. */
	@Test
	public void aFailedLoadShowsWhyAndRetriesForMore() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿读");
		String kind = Forum.createChannel("共读小组", "每月共读一本书，线下交流读后感");
		Forum.post(kind, "共读小组", "本月共读活着", "本月共读余华的《活着》，月底线下交流");
		Forum.post(kind, "共读小组", "上月读后感", "上个月读的《围城》，大家写写读后感吧");
		String host;
		try (ServerSocket s = new ServerSocket(0)) {
			// The value pointAt returns is kept and passed back at the retry, which points the app
			// at the server again.
			host = StandIn.pointAt("127.0.0.1:" + s.getLocalPort());
		}

		HuashuoMainActivity a = open();
		StandIn.waitFor("the failure", () -> Screen.texts(a).contains("首页信息查询失败！原因:无法联网"));
		// After the failure no post text may be on screen, so the lists must not have been filled
		// from an earlier answer.
		assertFalse(Screen.texts(a).contains("本月共读活着"));
		StandIn.pointAt(host);
		a.refreshView.performClick();
		StandIn.waitFor("the longer lists", () -> a.hsList != null);
		// The retry asks for at most 12 posts: with the two posts added above the table holds 2
		// rows, and min(12, 2) gives an expected size of 2.
		assertEquals(Math.min(12, server.store.table("posts").size()), a.hsList.size());
		assertTrue(Screen.texts(a).contains("共读小组"));
	}
}
