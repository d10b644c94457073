package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsLastPostsActivityTest {
	/** 最新互动: the post replied to last comes first; more pages to the end; a refresh shows a new post; a row opens it. */
	@Test
	public void listsLatestInteractionsPagedRefreshedAndOpensThePost() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿梅");
		String pd = Forum.createChannel("莞城美食", "东莞本地美食分享，好吃的都在这里");
		String goose = Forum.post(pd, "莞城美食", "烧鹅哪家强", "想吃正宗的烧鹅，求推荐");
		Forum.post(pd, "莞城美食", "早茶去哪", "周末想带家人喝早茶，哪家环境好");
		Thread.sleep(1000); // the server keeps times in seconds: the reply comes a second after the newer post
		LbbsPostViewActivityTest.reply(LbbsPostViewActivityTest.open(goose), "老东莞烧鹅店不错");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsLastPostsActivity.class).putExtra("user_start", true);
		LbbsLastPostsActivity a = Robolectric.buildActivity(LbbsLastPostsActivity.class, it).setup().get();
		StandIn.waitFor("the posts", () -> a.adapter != null && a.posts.size() > 1 && !a.requesting);
		assertEquals("烧鹅哪家强", a.posts.get(0).subject);
		assertEquals("早茶去哪", a.posts.get(1).subject);

		while (a.pageIndex != -2) {
			a.onLoadMore();
			StandIn.waitFor("a page", () -> !a.requesting);
		}
		assertEquals(server.store.table("posts").size(), a.posts.size());

		String fresh = Forum.post(pd, "莞城美食", "新开的茶餐厅", "东城新开了一家茶餐厅，菠萝包很好吃");
		a.onRefresh();
		StandIn.waitFor("the refreshed list", () -> !a.requesting && a.posts.get(0).subject.equals("新开的茶餐厅"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		a.listView.performItemClick(null, a.listView.getHeaderViewsCount(), 0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(fresh, view.getStringExtra("post_id"));
	}
}
