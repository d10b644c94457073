/*
 * Follows a user's home into his posts, the posts he replied to, and his feed, and checks what
 * each list holds. A second test checks that an end of scroll reported several times loads the
 * next feed page only once. The static helpers are shared with the other lbbs tests. started
 * builds whichever activity the last click launched, and subjects reads post subjects off an
 * adapter.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.sns.FeedItem;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LbbsUserPostsActivityTest {
	/** From a user's home: his posts, then (TA的回复) the posts he replied to, and his feed. */
	@Test
	public void listsAUsersPostsRepliedPostsAndFeed() throws Exception {
		StandIn.server();
		Users.register("阿强");
		String pd = Forum.createChannel("登山群", "周末一起去爬山，欢迎新人加入");
		String hike = Forum.post(pd, "登山群", "周日爬山", "周日早上七点大岭山森林公园门口集合");
		String owner = Users.register("老陈");
		Forum.post(pd, "登山群", "登山杖推荐", "哪个牌子的登山杖好用？");
		// The reply is sent by the owner, who was registered last. His replies therefore hold the
		// first user's hike post, while his own posts hold only the second post.
		LbbsPostViewActivityTest.reply(LbbsPostViewActivityTest.open(hike), "我也去");
		Users.register("小吴");
		LbbsUserHomeActivity home = LbbsUserHomeActivityTest.open(owner, "老陈");

		home.findViewById(R.id.post_more).performClick();
		LbbsUserPostsActivity posts = started(LbbsUserPostsActivity.class);
		StandIn.waitFor("his posts", () -> posts.adapter != null && !posts.loading);
		// Only the post he wrote is listed; the hike post he merely replied to shows up in the
		// next list instead.
		assertEquals(List.of("登山杖推荐"), subjects(posts.adapter));
		assertTrue(Screen.texts(posts).contains("老陈的帖子"));

		posts.findViewById(R.id.my_reply_btn).performClick();
		LbbsUserReplyPostsActivity replied = started(LbbsUserReplyPostsActivity.class);
		StandIn.waitFor("the posts he replied to", () -> replied.adapter != null && !replied.loading);
		assertEquals(List.of("周日爬山"), subjects(replied.adapter));
		assertTrue(Screen.texts(replied).contains("老陈的回复"));

		home.findViewById(R.id.feed_more).performClick();
		LbbsUserFeedsActivity feeds = started(LbbsUserFeedsActivity.class);
		// The test waits for pageIndex to reach -2 before it reads the feed.
		StandIn.waitFor("his feed", () -> feeds.pageIndex == -2);
		List<String> titles = new ArrayList<>();
		for (FeedItem f : feeds.feeds) {
			titles.add(f.title);
		}
		// The reply is listed before the post although the post came first, so the feed is newest
		// first.
		assertEquals(List.of("回复了话题：周日爬山", "发表了话题：登山杖推荐"), titles);
	}

	/** Resting at the end of a full page of a user's feed, which the list reports again and again, brings the rest once. */
	@Test
	public void restingAtTheEndOfHisFeedBringsTheRestOnce() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("爱动的老周");
		// Eleven entries is one more than the ten the first wait expects, so exactly one entry is
		// left for the second page.
		for (int i = 0; i < 11; i++) {
			server.store.table("feeds").add(new JSONObject().put("feed_id", server.store.nextId("feed")).put("uid", uid)
					.put("kind_id", "801").put("kind", "房产频道").put("title", "动态" + i).put("save_time", Store.now()));
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsUserFeedsActivity.class).putExtra("uid", uid)
				.putExtra("name", "爱动的老周");
		LbbsUserFeedsActivity feeds = Robolectric.buildActivity(LbbsUserFeedsActivity.class, it).setup().get();
		// The requester must be idle too; otherwise a request could already be running when the
		// scrolls are sent.
		StandIn.waitFor("the first page", () -> feeds.feeds != null && feeds.feeds.size() == 10 && !feeds.netRequester.isRunning());
		int n = feeds.listView.getCount();
		for (int i = 0; i < 3; i++) {
			// A first visible item of n - 3 with 3 visible reaches the total n, so each of the
			// three calls reports the list's end.
			feeds.onScroll(feeds.listView, n - 3, 3, n);
		}
		StandIn.waitFor("the last page", () -> feeds.pageIndex == -2);
		// The pause and idle let any extra request started by the repeated scrolls finish, so a
		// page loaded twice would show as more than 11 entries.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, feeds.feeds.size());
	}

	/** Builds the activity the last click started, with the intent it was started with. */
	static <T extends Activity> T started(Class<T> cls) {
		// Fails at once if the last started intent targets another class; otherwise it builds and
		// sets up that class with the intent, so the intent's extras reach it.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Each item is cast to PostItem, so this fits only adapters of posts.
	 */
	static List<String> subjects(Adapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((PostItem) adapter.getItem(i)).subject);
		}
		return out;
	}
}
