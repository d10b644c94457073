/*
 * Drives DGCMainActivity as the home tab inside DGCViewActivity, with the device pinned to 360x640
 * dp. home() builds the tab host and waits until its grid holds eight children. Logged out, the
 * tips banner and the first grid entry lead to UserLoginActivity. Logged in, a post written
 * through PostedActivity lands in channel 819, the life channel passes on the app's stored
 * longitude, four entries open channels 801 to 804, and the picture preview opens a post. The last
 * test covers the quick-post popup and the weather badge.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.almefen.ui.PostedActivity;

import selnotia.basic.UserLoginActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.lbbs.LbbsFlagPostsActivity;
import selnotia.lbbs.LbbsNewPostActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.pindao.DGCPindaoLifePdActivity;
import selnotia.pindao.PindaoInfo2;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import selnotia.widget.HuashuoMainImagePreview;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DGCMainActivityTest {

	/** The home tab of the first screen, as the launcher opens it. */
	static DGCMainActivity home() throws Exception {
		DGCViewActivity view = Robolectric.buildActivity(DGCViewActivity.class).setup().get();
		// The home tab is the current local activity right after setup, which is what makes the
		// cast hold.
		DGCMainActivity home = (DGCMainActivity) view.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the grid", () -> home.gridView != null && home.gridView.getChildCount() == 8);
		return home;
	}

	/** Logged out, the first start adds the recommended channels to my channels; the tips banner and 我要爆料 lead to the login screen. */
	@Test
	public void loggedOutTheBannerAndTheComposerAskForALogin() throws Exception {
		StandIn.server();
		DGCMainActivity home = home();
		DGCViewActivity view = (DGCViewActivity) home.getParent();
		// channelDb holding 801 as huashuo_pd shows that the recommended channels were added on
		// this first start.
		StandIn.waitFor("the recommended channels", () -> view.channelDb != null && view.channelDb.indexOfItem("801", "huashuo_pd") >= 0);
		assertTrue(Screen.texts(home).contains("您尚未登录，登录后体验所有功能"));
		home.tipsView.performClick();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Grid entry 0, the composer, also needs a login; Screen.tap yields the intent that the
		// tap started.
		assertEquals(UserLoginActivity.class.getName(), Screen.tap(home.gridView, 0).getComponent().getClassName());
	}

	/** The eight entries open their screens (a life channel's shops around the app's place); the preview pages through the recommended posts with pictures. */
	@Test
	public void gridOpensItsScreensAndThePreviewOpensARecommendedPost() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小东");
		String kind = Forum.createChannel("东城美食", "东城区的美食推荐和探店分享");
		String post = Forum.postPhoto(kind, "东城美食", "这家烧鹅真不错", "皮脆肉嫩，推荐大家去尝尝");
		Forum.post(kind, "东城美食", "没有图的话题", "这个话题只有文字，没有配图");

		DGCMainActivity home = home();
		List<String> texts = Screen.texts(home);
		assertTrue(texts.toString(), texts.containsAll(List.of("我要爆料", "焦点访谈", "精彩活动", "生活频道", "房产频道", "汽车频道")));
		// After Users.register, the login prompt must be gone.
		assertTrue(texts.toString(), !texts.contains("您尚未登录，登录后体验所有功能"));

		Intent composer = Screen.tap(home.gridView, 0);
		assertEquals(PostedActivity.class.getName(), composer.getComponent().getClassName());
		// Entry 0 opens PostedActivity aimed at kind 819, and the post sent from it is stored on
		// the server under that kind.
		assertEquals("819", composer.getStringExtra("kind_id"));
		PostedActivity write = Robolectric.buildActivity(PostedActivity.class, composer).setup().get();
		((TextView) write.findViewById(R.id.posted_subject)).setText("路口积水");
		((TextView) write.findViewById(R.id.posted_content)).setText("东城路口下雨积水很深，大家绕行");
		write.findViewById(R.id.posted_send).performClick();
		// The wait ends once the server's posts store holds the subject, that is, once the send
		// has completed.
		StandIn.waitFor("the post in 我要爆料", () -> server.store.find("posts", "subject", "路口积水") != null);
		assertEquals("819", server.store.find("posts", "subject", "路口积水").getString("kind_id"));
		assertEquals(HuashuoMainPageActivity.class.getName(), Screen.tap(home.gridView, 1).getComponent().getClassName());
		assertEquals(LbbsFlagPostsActivity.class.getName(), Screen.tap(home.gridView, 2).getComponent().getClassName());
		Intent lifeOpen = Screen.tap(home.gridView, 3);
		assertEquals(DGCPindaoLifePdActivity.class.getName(), lifeOpen.getComponent().getClassName());
		Activity life = Robolectric.buildActivity(DGCPindaoLifePdActivity.class, lifeOpen).setup().get();
		ListView lifeList = Screen.find(life.getWindow().getDecorView(), ListView.class);
		StandIn.waitFor("the life channels", () -> lifeList.getChildCount() > 0);
		// The life list is tapped only after the app's gps_lng reads 113.75, so the tapped item
		// can pass that value on as its gps_lng extra.
		StandIn.waitFor("a fix", () -> Double.valueOf(113.75).equals(((SelnotiaApplication) RuntimeEnvironment.getApplication()).getValue("gps_lng")));
		assertEquals(113.75, Screen.tap(lifeList, 0).getDoubleExtra("gps_lng", 0), 0.001);
		// Entries 4 to 7 map in order to channels 801 to 804, each labelled with
		// DGCMainActivity.labelNames at the same index.
		String[] channels = {"801", "802", "803", "804"};
		for (int i = 4; i < 8; i++) {
			Intent pd = Screen.tap(home.gridView, i);
			assertEquals(DGCLbbsMainActivity.class.getName(), pd.getComponent().getClassName());
			assertEquals(channels[i - 4], pd.getStringExtra("kind_id"));
			assertEquals(DGCMainActivity.labelNames[i], pd.getStringExtra("kind"));
		}

		HuashuoMainImagePreview preview = home.findViewById(R.id.post_img_preview);
		StandIn.waitFor("the preview", () -> Screen.texts(home).contains("这家烧鹅真不错"));
		assertTrue(home.findViewById(R.id.color_line).isShown());
		// Clicking the preview item that shows the photo post's subject must start
		// LbbsPostViewActivity with that post's id.
		Screen.click(preview, "这家烧鹅真不错");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post, open.getStringExtra("post_id"));
		// the 频道 tab's preview (HuashuoMainImagePreview2) shows the same posts
		Activity pindao = HuashuoViewMenuActivityTest.page((DGCViewActivity) home.getParent(), 1);
		StandIn.waitFor("the channels' preview", () -> Screen.texts(pindao).contains("这家烧鹅真不错"));
	}

	/** 快速发言 lists my talk channels and opens a new post in the one picked; the weather badge asks for the place's weather. */
	@Test
	public void quickPostAndWeatherBadge() throws Exception {
		StandIn.server();
		Users.register("爱发言的小周");
		String kind = Forum.createChannel("莞城茶馆", "莞城老茶客聊天喝茶的地方");
		DGCMainActivity home = home();
		home.findViewById(R.id.fast_post).performClick();
		android.view.View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		StandIn.waitFor("the popup", () -> true);
		ListView list = popup.findViewById(R.id.list);
		// The scan has no bound of its own, so the created channel must be among the listed talk
		// channels.
		int pos = 0;
		while (!((PindaoInfo2) list.getAdapter().getItem(pos)).title.equals("莞城茶馆")) {
			pos++;
		}
		// performItemClick takes a position and an id; both are the found position here.
		list.performItemClick(null, pos, pos);
		Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsNewPostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(kind, post.getStringExtra("kind_id"));

		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		// The weather badge is tapped only after a place fix has set loc_addr.
		StandIn.waitFor("a fix", () -> app.getValue("loc_addr") != null);
		home.findViewById(R.id.weather).performClick();
		// idleFor advances the main looper's clock by ten seconds, running the delayed messages
		// the weather click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		StandIn.waitFor("the weather", () -> Screen.texts(home).contains("22℃~29℃"));
		assertTrue(Screen.texts(home).contains("东莞"));
	}
}
