package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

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
		LbbsPostViewActivityTest.reply(LbbsPostViewActivityTest.open(hike), "我也去");
		Users.register("小吴");
		LbbsUserHomeActivity home = LbbsUserHomeActivityTest.open(owner, "老陈");

		home.findViewById(R.id.post_more).performClick();
		LbbsUserPostsActivity posts = started(LbbsUserPostsActivity.class);
		StandIn.waitFor("his posts", () -> posts.adapter != null && !posts.loading);
		assertEquals(List.of("登山杖推荐"), subjects(posts.adapter));
		assertTrue(Screen.texts(posts).contains("老陈的帖子"));

		posts.findViewById(R.id.my_reply_btn).performClick();
		LbbsUserReplyPostsActivity replied = started(LbbsUserReplyPostsActivity.class);
		StandIn.waitFor("the posts he replied to", () -> replied.adapter != null && !replied.loading);
		assertEquals(List.of("周日爬山"), subjects(replied.adapter));
		assertTrue(Screen.texts(replied).contains("老陈的回复"));

		home.findViewById(R.id.feed_more).performClick();
		LbbsUserFeedsActivity feeds = started(LbbsUserFeedsActivity.class);
		StandIn.waitFor("his feed", () -> feeds.pageIndex == -2);
		List<String> titles = new ArrayList<>();
		for (FeedItem f : feeds.feeds) {
			titles.add(f.title);
		}
		assertEquals(List.of("回复了话题：周日爬山", "发表了话题：登山杖推荐"), titles);
	}

	/** Builds the activity the last click started, with the intent it was started with. */
	static <T extends Activity> T started(Class<T> cls) {
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static List<String> subjects(Adapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((PostItem) adapter.getItem(i)).subject);
		}
		return out;
	}
}
