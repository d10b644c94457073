package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class LbbsMainActivityTest {
	/** The older channel page shows its header and posts; 最新话题 and 热门话题 reorder them; 动态 lists the channel's feed. */
	@Test
	public void showsThePostsByLabelAndTheFeed() throws Exception {
		StandIn.server();
		Users.register("小林");
		String name = "LbbsMainActivityTest频道";
		String id = Forum.createChannel(name, "周末一起去爬山，交流路线和装备");
		String route = Forum.post(id, name, "白云山路线", "从南门上到摩星岭，大约两个小时");
		Forum.post(id, name, "装备清单", "登山杖、两瓶水和一件薄外套");
		LbbsPostViewActivityTest.reply(LbbsPostViewActivityTest.open(route), "上次走过，风景很好");

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsMainActivity.class).putExtra("kind_id", id)
				.putExtra("kind", name).putExtra("label", 0);
		LbbsMainActivity a = Robolectric.buildActivity(LbbsMainActivity.class, it).setup().get();
		StandIn.waitFor("the posts", () -> a.kindAdapter != null && a.kindAdapter.getCount() == 2 && !a.loading);
		List<String> texts = Screen.texts(a);
		assertTrue(texts.toString(), texts.containsAll(List.of(name, "周末一起去爬山，交流路线和装备", ((PostItem) a.kindAdapter.getItem(0)).subject)));

		a.headerView.findViewById(R.id.label2).performClick();
		StandIn.waitFor("the newest topics", () -> a.kindAdapter != null && a.kindAdapter.getCount() == 2 && !a.loading);
		assertEquals("装备清单", ((PostItem) a.kindAdapter.getItem(0)).subject);
		a.headerView.findViewById(R.id.label3).performClick();
		StandIn.waitFor("the hot topics", () -> a.kindAdapter != null && a.kindAdapter.getCount() == 2 && !a.loading);
		assertEquals("白云山路线", ((PostItem) a.kindAdapter.getItem(0)).subject);

		a.headerView.findViewById(R.id.feed_btn1).performClick();
		StandIn.waitFor("the feed", () -> a.feedAdapter != null && !a.loading);
		assertTrue(Screen.texts(a).toString(), Screen.texts(a).contains(((FeedItem) a.feedAdapter.getItem(0)).title));
	}
}
