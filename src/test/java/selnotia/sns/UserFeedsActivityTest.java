/*
 * Checks the feed tabs of DGCFeedActivity. The posted helper writes feed rows straight into the
 * server's table. The viewer has b as a 朋友 and no relation to c. The friends tab must list only
 * b's post, must reset the viewer's feed_cnt from 1 to 0, and must open the post named in the
 * row's cs tail. The 所有动态 tab must list both posts.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.DGCFeedActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserFeedsActivityTest {
	/** A feed line as the forum writes it when a user posts. */
	static void posted(StandInServer server, String uid, String subject, String postId) throws Exception {
		// Writes the row in the shape the forum uses, with save_time in seconds (milliseconds /
		// 1000) and cs set to "【话题】subject#postId"; the test expects the tail after # to be the id
		// the post opens with, for example "71".
		server.store.table("feeds").add(new JSONObject().put("feed_id", server.store.nextId("feed")).put("kind_id", "1")
				.put("kind", "本地话题").put("uid", uid).put("title", "发表了话题：" + subject).put("content", subject)
				.put("msg", subject).put("cs", "【话题】" + subject + "#" + postId).put("loc_addr", "")
				.put("save_time", System.currentTimeMillis() / 1000));
	}

	@Test
	public void friendsTabShowsMyFriendsFeedsAndOpensTheirPortal() throws Exception {
		StandInServer server = StandIn.server();
		String b = Users.register("发帖的朋友");
		String c = Users.register("发帖的路人");
		String a = Users.register("看动态的");
		// Only b is related to a, so c's post must stay out of the friends tab.
		Users.relate(server, a, b, 2);
		posted(server, b, "朋友的新帖", "71");
		posted(server, c, "路人的新帖", "72");
		// Before any screen opens, the status path already counts one friend feed for a, which is
		// b's post and not c's.
		assertEquals(1, SnsSteps.status(server, a).getInt("feed_cnt"));

		DGCFeedActivity feeds = Robolectric.buildActivity(DGCFeedActivity.class).setup().get();
		Activity atMe = feeds.getLocalActivityManager().getCurrentActivity();
		// The first tab is @我, and startsWith is used because its empty text continues past that
		// prefix; the wait lets that tab finish before the switch.
		StandIn.waitFor("the @我 tab", () -> Screen.texts(atMe).stream().anyMatch(t -> t.startsWith("您没有话说动态")));
		Screen.click(feeds.getWindow().getDecorView(), "朋友们");
		UserFeedsActivity friends = (UserFeedsActivity) feeds.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the friends' feeds", () -> Screen.texts(friends).contains("发表了话题：朋友的新帖"));
		assertFalse(Screen.texts(friends).contains("发表了话题：路人的新帖"));
		// Showing the friends tab is expected to mark a's friend feeds as read, which drops
		// feed_cnt to 0.
		assertEquals(0, SnsSteps.status(server, a).getInt("feed_cnt"));

		Screen.click(friends.getWindow().getDecorView(), "发表了话题：朋友的新帖");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), open.getComponent().getClassName());
		// The post id comes from the cs tail "#71" written by posted.
		assertEquals("71", open.getStringExtra("post_id"));

		Screen.click(feeds.getWindow().getDecorView(), "所有动态");
		UserFeedsActivity all = (UserFeedsActivity) feeds.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("all feeds", () -> Screen.texts(all).contains("发表了话题：路人的新帖"));
		// In the full list, the friend's line, added before the stranger's, is expected at index
		// 1.
		assertEquals("发表了话题：朋友的新帖", all.feedList.get(1).title);
	}
}
