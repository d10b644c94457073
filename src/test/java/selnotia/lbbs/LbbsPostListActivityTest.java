package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class LbbsPostListActivityTest {
	/** 最新互动, 最火话题 and 附近话题 from the sort control; scrolling loads pages up to the server's end; a pull reloads. */
	@Test
	public void sortsPagesAndRefreshesTheChannelsPosts() throws Exception {
		StandIn.server();
		Users.register("小林");
		String name = "LbbsPostListActivityTest频道";
		String id = Forum.createChannel(name, "周末一起去爬山，交流路线和装备");
		String first = Forum.post(id, name, "白云山路线", "从南门上到摩星岭，大约两个小时");
		for (int i = 1; i <= 9; i++) {
			Forum.post(id, name, "第" + i + "次活动", "集合时间和地点看群公告，记得带水");
		}
		LbbsPostViewActivityTest.reply(LbbsPostViewActivityTest.open(first), "上次走过，风景很好");
		// The last post is written in Beijing, where the viewer then stands (the composer sends no place; the quick post
		// screen sends the app's).
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		app.setValue("gps_lng", 116.40);
		app.setValue("gps_lat", 39.90);
		LbbsNewPostActivity far = LbbsNewPostActivityTest.open(id, name);
		((EditText) far.findViewById(R.id.subject)).setText("北京香山红叶");
		((EditText) far.findViewById(R.id.text)).setText("十月底去香山看红叶");
		far.findViewById(R.id.new_post_btn).performClick();
		StandIn.waitFor("the far post", far::isFinishing);

		Intent it = new Intent(app, LbbsPostListActivity.class).putExtra("kind_id", id).putExtra("kind", name).putExtra("label", 0);
		LbbsPostListActivity a = Robolectric.buildActivity(LbbsPostListActivity.class, it).setup().get();
		StandIn.waitFor("the newest posts", () -> a.adapter != null && a.adapter.getCount() == 10 && !a.loading);
		assertEquals("北京香山红叶", subject(a, 0));
		assertTrue(Screen.texts(a).contains("北京香山红叶"));
		scrollToEnd(a, 11);
		assertEquals(-2, a.page);
		scrollToEnd(a, 11);

		a.findViewById(R.id.order).performClick();
		assertEquals("最火话题", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor("the hottest posts", () -> a.adapter != null && a.adapter.getCount() == 10 && !a.loading);
		assertEquals("白云山路线", subject(a, 0));

		a.findViewById(R.id.order).performClick();
		assertEquals("附近话题", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor("the nearby posts", () -> a.adapter != null && a.adapter.getCount() == 10 && !a.loading);
		assertEquals("北京香山红叶", subject(a, 0));

		Forum.post(id, name, "新人报到", "刚搬来这边，想找人一起爬山");
		// The pull: the stand-in list's collapsed header cannot come back into view once the channel header is selected.
		new PostListPullRefreshListener(a).onRefresh();
		StandIn.waitFor("the refreshed posts", () -> a.adapter != null && a.adapter.getCount() == 10 && !a.loading);
		// still nearest first: the new post has no place and its author none known, so it is the newest of the far ones
		assertEquals("新人报到", subject(a, 1));
	}

	/** Scrolls to the list's last row and waits until the posts count n with no request running. */
	static void scrollToEnd(LbbsPostListActivity a, int n) throws Exception {
		int before = a.adapter.getCount();
		a.listView.setSelection(a.listView.getCount() - 1);
		StandIn.waitFor("the end of the list", () -> a.listView.getLastVisiblePosition() == a.listView.getCount() - 1
				|| a.loading || a.adapter.getCount() != before);
		StandIn.waitFor(n + " posts", () -> a.adapter.getCount() == n && !a.loading);
	}

	static String subject(LbbsPostListActivity a, int i) {
		return ((PostItem) a.adapter.getItem(i)).subject;
	}
}
