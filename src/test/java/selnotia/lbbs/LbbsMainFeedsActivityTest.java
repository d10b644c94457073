package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class LbbsMainFeedsActivityTest {
	/** From the home's [更多]: the channel's feed, newest first, a line opening its post; its visitors by day. */
	@Test
	public void showsTheFeedAndTheVisitorsByDay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Users.register("阿宁");
		String id = Forum.createChannel("宠物医生", "养宠物的朋友交流宠物健康问题");
		String post = Forum.post(id, "宠物医生", "猫咪不吃饭怎么办", "家里猫咪两天不怎么吃东西了，需要去医院吗？");
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "宠物医生");
		LbbsMainCardListActivity home = (LbbsMainCardListActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the home", () -> home.canManage && home.posts != null);

		home.findViewById(R.id.feed_more).performClick();
		LbbsMainFeedsActivity feeds = Robolectric.buildActivity(LbbsMainFeedsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StandIn.waitFor("the feed", () -> feeds.feeds != null && feeds.feeds.size() == 2);
		assertEquals("发表了话题：猫咪不吃饭怎么办", feeds.feeds.get(0).title);
		assertEquals("创建了频道：宠物医生", feeds.feeds.get(1).title);
		feeds.onItemClick(feeds.listView, null, feeds.listView.getHeaderViewsCount(), 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post, open.getStringExtra("post_id"));

		home.findViewById(R.id.visitor_more).performClick();
		LbbsMainVisitorsActivity visitors = Robolectric.buildActivity(LbbsMainVisitorsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StandIn.waitFor("the visitors", () -> visitors.visitorList != null && !visitors.visitorList.isEmpty());
		assertEquals("今天", visitors.groupedVisitors.get(0).tips);
		assertEquals(1, visitors.groupedVisitors.get(0).visitors.size());
		assertEquals("阿宁", visitors.groupedVisitors.get(0).visitors.get(0).name);
	}
}
