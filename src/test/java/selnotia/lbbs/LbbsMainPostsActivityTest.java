/*
 * Tests the channel's posts tab inside the channel host using Robolectric. Each test registers a
 * user and seeds a channel with posts through Forum. It then opens the host, switches to the posts
 * tab and reads the tab's own fields. Requests finish asynchronously, so progress is observed by
 * polling with StandIn.waitFor: the adapter count, the loading flag and pageIndex. A pageIndex of
 * -2 is the state these tests treat as the list having reached the server's end. The two helpers
 * read subjects in adapter order and tap the footer row.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class LbbsMainPostsActivityTest {
	/** The 帖子 tab lists the channel's posts newest first; loading more ends with the server's list, a pull refreshes. */
	@Test
	public void listsTheChannelsPostsPagedAndRefreshed() throws Exception {
		Users.register("小周");
		String id = Forum.createChannel("羽毛球群", "周末约球，交流羽毛球技术和装备");
		Forum.post(id, "羽毛球群", "周六打球", "周六下午三点体育馆，还差两个人");
		Forum.post(id, "羽毛球群", "球馆推荐", "东城哪家球馆的场地比较好？");
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "羽毛球群");
		host.findViewById(R.id.op_post).performClick();
		// The tab runs as a child activity under the host's LocalActivityManager, so after the
		// op_post click it is reached as the current activity.
		LbbsMainPostsActivity posts = (LbbsMainPostsActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the posts", () -> posts.adapter.getCount() == 2 && !posts.loading);
		// Newest first: the second post written comes first.
		assertEquals(List.of("球馆推荐", "周六打球"), subjects(posts));

		posts.onLoadMore();
		// With only two posts, loading more brings nothing new, so the tab sets pageIndex to -2
		// and the count stays at 2.
		StandIn.waitFor("the end of the list", () -> posts.pageIndex == -2);
		assertEquals(2, posts.adapter.getCount());

		Forum.post(id, "羽毛球群", "新人报到", "刚搬来东莞，想找球友一起打球");
		posts.onRefresh();
		StandIn.waitFor("the refreshed list", () -> posts.adapter.getCount() == 3 && !posts.loading);
		assertEquals("新人报到", ((PostItem) posts.adapter.getItem(0)).subject);
	}

	/** 加载更多 at the list's end loads the next page and is offered again after it, until the list ends. */
	@Test
	public void loadsPageAfterPageFromTheFooter() throws Exception {
		Users.register("阿杰");
		String id = Forum.createChannel("排球群", "每周约球，排球爱好者的聚集地");
		// 21 posts: the first page holds 20, as waited for below, and the second page holds the
		// one left over. The footer is then tapped once more to reach the end.
		for (int i = 1; i <= 21; i++) {
			Forum.post(id, "排球群", "约球" + i, "今晚七点在二中球场打排球，欢迎来玩");
		}
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "排球群");
		host.findViewById(R.id.op_post).performClick();
		LbbsMainPostsActivity posts = (LbbsMainPostsActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the posts", () -> posts.adapter.getCount() == 20 && !posts.loading);
		tapFooter(posts);
		StandIn.waitFor("the second page", () -> posts.adapter.getCount() == 21 && !posts.loading);
		tapFooter(posts);
		StandIn.waitFor("the end of the list", () -> posts.pageIndex == -2);
		assertEquals(21, posts.adapter.getCount());
	}

	/** Taps 加载更多 in the list's footer, its last row. */
	static void tapFooter(LbbsMainPostsActivity posts) {
		// Indexes the ListView's adapter rather than posts.adapter, because the footer row is
		// drawn after the posts; the last index is the count minus one.
		int end = posts.listView.getAdapter().getCount() - 1;
		Screen.click(posts.listView.getAdapter().getView(end, null, posts.listView), "加载更多");
	}

	/**
	 * Collects the subjects of the tab's adapter items in display order, for comparison with an
	 * expected list.
	 */
	static List<String> subjects(LbbsMainPostsActivity posts) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < posts.adapter.getCount(); i++) {
			out.add(((PostItem) posts.adapter.getItem(i)).subject);
		}
		return out;
	}
}
