/*
 * Robolectric tests for the nearby screens: the summary in HuashuoNearbyActivity, the feed list in
 * HuashuoNearbyFeedsActivity and the community list in HuashuoShequnNearbyActivity. A location is
 * set through the system properties location.lng and location.lat, which locateAt writes and
 * backHome clears after each test. Building DGCViewActivity is the step that turns these
 * properties into the gps_lng and gps_lat application values the screens read. Each screen loads
 * from the server after setup, so the tests wait on a list field or on text before they tap items
 * and check the Intents that start.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.basic.ShopListActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.lbbs.LbsBbsActivity;
import selnotia.pindao.PindaoJiaLifeFuncActivity;
import selnotia.pindao.PindaoNearbyListActivity;
import selnotia.sns.NearbyUsersActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HuashuoNearbyActivityTest {

	/**
	 * Clears the location properties after every test, so a later test such as
	 * withoutAPlaceTheReasonShows starts without a fix.
	 */
	@After
	public void backHome() {
		System.clearProperty("location.lng");
		System.clearProperty("location.lat");
	}

	/** The first screen, with the place the location stand-in reports once it has a fix. */
	static void locateAt(double lng, double lat) throws Exception {
		System.setProperty("location.lng", "" + lng);
		System.setProperty("location.lat", "" + lat);
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		// Starting the first screen starts the location lookup; only after this do the application
		// values gps_lng and gps_lat hold the location.
		Robolectric.buildActivity(DGCViewActivity.class).setup();
		// Compares a boxed Double with the stored value, so this passes only once gps_lng is
		// stored as a Double equal to lng, for example 114.05.
		StandIn.waitFor("a fix", () -> Double.valueOf(lng).equals(app.getValue("gps_lng")));
	}

	static HuashuoNearbyActivity nearby() throws Exception {
		HuashuoNearbyActivity a = Robolectric.buildActivity(HuashuoNearbyActivity.class).setup().get();
		// shequnItems is filled by the last step of the load, so a non-null value means every
		// section has its data.
		StandIn.waitFor("what is near", () -> a.shequnItems != null);
		return a;
	}

	static String opened(Intent in) {
		return in.getComponent().getClassName();
	}

	/** What another user did here shows to the next one; items and "more" links open their screens. */
	@Test
	public void showsWhatIsNearAndOpensIt() throws Exception {
		StandIn.server();
		locateAt(114.05, 22.55);
		String a = Users.register("附近的阿明");
		String kind = Forum.createChannel("南山跑团", "南山区跑步爱好者每周约跑");
		String post = Forum.post(kind, "南山跑团", "周日深圳湾约跑", "周日早上七点深圳湾公园见，十公里");
		// The first user opens the nearby screen before the second user registers; the second
		// user's screen must then show the first user's name and post.
		nearby();
		Users.register("路过的小李");
		HuashuoNearbyActivity b = nearby();

		List<String> texts = Screen.texts(b);
		assertTrue(texts.toString(), texts.containsAll(List.of("周日深圳湾约跑", "附近的阿明 发表了话题：周日深圳湾约跑",
				"附近的阿明", "房产频道", "口袋同城", "超市")));
		Intent open = Screen.tap(b.postListView, 0);
		assertEquals(LbbsPostViewActivity.class.getName(), opened(open));
		assertEquals(post, open.getStringExtra("post_id"));
		// The first tile of the user grid carries the uid that Users.register returned for the
		// first user.
		assertEquals(a, Screen.tap(b.userGridView, 0).getStringExtra("uid"));
		Intent channel = Screen.tap(b.pdGridView, 0);
		assertEquals(LbbsMainCardListActivity.class.getName(), opened(channel));
		// Channel tile 0 passes newsItems.get(0).id as kind_id, so the grid order follows
		// newsItems.
		assertEquals(b.newsItems.get(0).id, channel.getStringExtra("kind_id"));
		Intent shops = Screen.tap(b.lifepdGridView, 0);
		assertEquals(ShopListActivity.class.getName(), opened(shops));
		// A tile in the life grid opens the shop list and searches with that tile's title from
		// pindaoItems.
		assertEquals(b.pindaoItems.get(0).title, shops.getStringExtra("keywords"));
		Intent shequn = Screen.tap(b.circleGridView, 0);
		assertEquals(HuashuoShequnMainActivity.class.getName(), opened(shequn));
		assertEquals("koudaits", shequn.getStringExtra("app_kind"));
		Intent feed = Screen.tap(b.feedListView, 0);
		assertEquals(LbbsPostViewActivity.class.getName(), opened(feed));

		// more and ids run in parallel: clicking ids[i] must start more[i], so both arrays need
		// the same length and order, six entries here.
		Class<?>[] more = {LbsBbsActivity.class, HuashuoNearbyFeedsActivity.class, NearbyUsersActivity.class,
				PindaoNearbyListActivity.class, PindaoJiaLifeFuncActivity.class, HuashuoShequnNearbyActivity.class};
		int[] ids = {R.id.post_more, R.id.feed_more, R.id.user_more, R.id.pd_more, R.id.lifepd_more, R.id.circle_more};
		for (int i = 0; i < ids.length; i++) {
			b.findViewById(ids[i]).performClick();
			assertEquals(more[i].getName(), opened(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		}
	}

	/** 附近的动态 lists the feeds of people here, newest first; 附近的社群 the communities by distance. */
	@Test
	public void theNearbyListsOpenWhatTheyList() throws Exception {
		StandIn.server();
		locateAt(114.30, 22.70);
		Users.register("龙岗的阿华");
		String kind = Forum.createChannel("龙岗羽毛球", "龙岗区羽毛球爱好者约场交流");
		String post = Forum.post(kind, "龙岗羽毛球", "周三晚上约球", "周三晚上八点体育中心，两块场地");
		HuashuoNearbyFeedsActivity feeds = Robolectric.buildActivity(HuashuoNearbyFeedsActivity.class).setup().get();
		// Two feeds are expected, one for the post and one for the channel it was posted in;
		// newest first puts the post at index 0.
		StandIn.waitFor("the feeds", () -> feeds.feedItems != null && feeds.feedItems.size() >= 2);
		assertEquals("发表了话题：周三晚上约球", feeds.feedItems.get(0).title);
		assertEquals("创建了频道：龙岗羽毛球", feeds.feedItems.get(1).title);
		// The position is shifted by the header count so that the click lands on the first data
		// row and not on a header.
		int first = feeds.listView.getHeaderViewsCount();
		feeds.listView.performItemClick(null, first, first);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), opened(open));
		assertEquals(post, open.getStringExtra("post_id"));

		HuashuoShequnNearbyActivity shequns = Robolectric.buildActivity(HuashuoShequnNearbyActivity.class).setup().get();
		StandIn.waitFor("the communities", () -> Screen.texts(shequns).contains("口袋同城"));
		// The distance text follows from the coordinates given to locateAt; changing them changes
		// the expected 68.5公里.
		assertTrue(Screen.texts(shequns).toString(), Screen.texts(shequns).contains("离我：68.5公里"));
		shequns.listView.performItemClick(null, first, first);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HuashuoShequnMainActivity.class.getName(), opened(home));
		assertEquals("koudaits", home.getStringExtra("app_kind"));
	}

	/** Resting at the end of a full page of 附近的动态, which the list reports again and again, brings the next page once. */
	@Test
	public void restingAtTheEndBringsTheNextPageOnce() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("爱分享的阿丽");
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		// Stores the location directly in the application values, so no location lookup is needed
		// for this test.
		app.setValue("gps_lng", 114.10);
		app.setValue("gps_lat", 22.60);
		// Eleven feeds make one full page of 10 plus exactly one feed on the next page.
		for (int i = 0; i < 11; i++) {
			server.store.table("feeds").add(new JSONObject().put("feed_id", server.store.nextId("feed")).put("uid", uid)
					.put("kind_id", "801").put("kind", "房产频道").put("title", "分享" + i).put("content", "").put("msg", "")
					.put("cs", "").put("loc_addr", "").put("save_time", Store.now()));
		}
		HuashuoNearbyFeedsActivity feeds = Robolectric.buildActivity(HuashuoNearbyFeedsActivity.class).setup().get();
		// Waits until the first request has finished, so the scroll reports below must start a new
		// page request and not fall into the first one.
		StandIn.waitFor("the first page", () -> feeds.feedItems != null && feeds.feedItems.size() == 10 && !feeds.netRequest.isRunning());
		int n = feeds.listView.getCount();
		for (int i = 0; i < 3; i++) {
			// The arguments say rows n-3 to n-1 of n are visible, that is, the list rests at its
			// end; the loop sends that report three times.
			feeds.onScroll(feeds.listView, n - 3, 3, n);
		}
		StandIn.waitFor("the next page", () -> feeds.feedItems.size() > 10);
		// The sleep and the idle give any further page request time to arrive before the ids are
		// checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> ids = feeds.feedItems.stream().map(f -> f.feedId).collect(Collectors.toList());
		// If the second page were added more than once, the duplicate feed ids would make the
		// distinct count smaller than the list size.
		assertEquals(ids.toString(), ids.stream().distinct().count(), ids.size());
	}

	/** Without a fix the server can't tell what is near: the reason shows. */
	@Test
	public void withoutAPlaceTheReasonShows() throws Exception {
		// No locateAt here and the properties are cleared, so the screen has no location to send.
		StandIn.server();
		Users.register("没定位的小王");
		HuashuoNearbyActivity a = Robolectric.buildActivity(HuashuoNearbyActivity.class).setup().get();
		StandIn.waitFor("the answer", () -> Screen.texts(a).contains("无法获取数据!原因:无法获取您的位置"));
	}
}
