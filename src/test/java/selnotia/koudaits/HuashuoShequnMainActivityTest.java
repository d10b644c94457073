/*
 * Robolectric tests for HuashuoShequnMainActivity, the home page of one community, opened with the
 * same extras the nearby grid sends. After the page loads from the server, the first test checks
 * its texts, the intro dialog, the four more links and the download link, and then goes through
 * 我也要建社群 and the creator screen to a message that must arrive in the server's msgs table. next()
 * takes each started Intent off the application's queue in turn. The second test opens a community
 * the server does not hold.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selnotia.lbbs.LbbsHotPostsActivity;
import selnotia.lbbs.LbbsHotVisitorsActivity;
import selnotia.lbbs.LbbsLastPostsActivity;
import selnotia.pindao.PindaoHotListActivity;
import selnotia.sns.UserMsgActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HuashuoShequnMainActivityTest {

	/** Opened as the nearby grid opens a community. */
	static HuashuoShequnMainActivity open(String kind) {
		// The extras name, app_kind, desc and logo are the ones a community tile passes; only
		// app_kind differs between the two tests.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HuashuoShequnMainActivity.class).putExtra("name", "口袋同城")
				.putExtra("app_kind", kind).putExtra("desc", "").putExtra("logo", "0");
		return Robolectric.buildActivity(HuashuoShequnMainActivity.class, in).setup().get();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The home shows the community's intro, posts and members; its links open their screens; 建社群 writes to the administrator. */
	@Test
	public void showsTheCommunityAndLeadsToItsListsAndTheAdministrator() throws Exception {
		StandInServer server = StandIn.server();
		String me = Users.register("社群的阿芳");
		String kind = Forum.createChannel("东莞摄影", "东莞本地摄影爱好者交流作品和外拍");
		Forum.post(kind, "东莞摄影", "周末去可园外拍", "周六上午可园拍古建筑，欢迎一起");
		HuashuoShequnMainActivity a = open("koudaits");
		StandIn.waitFor("the community", () -> Screen.texts(a).contains("周末去可园外拍"));
		List<String> texts = Screen.texts(a);
		assertTrue(texts.toString(), texts.containsAll(List.of("口袋同城的社群主页", "东莞本地的社群：本地话题、频道和身边的朋友", "东莞市",
				"社群的阿芳")));
		assertTrue(texts.contains(a.newsList.get(0).kind));
		// The download count on screen equals the number of stored users that have a phone field,
		// followed by 下载.
		assertTrue(texts.toString(), texts.contains(server.store.users.values().stream().filter(u -> u.has("phone")).count() + "下载"));

		Screen.click(a.getWindow().getDecorView(), "东莞本地的社群：本地话题、频道和身边的朋友");
		// Tapping the intro opens a dialog whose window must hold the 社群简介 heading.
		assertTrue(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "社群简介") != null);
		// Parallel arrays: clicking ids[i] must start more[i], and every link must pass app_kind
		// on unchanged.
		Class<?>[] more = {LbbsHotPostsActivity.class, LbbsLastPostsActivity.class, LbbsHotVisitorsActivity.class, PindaoHotListActivity.class};
		int[] ids = {R.id.post_more, R.id.feed_more, R.id.mem_more, R.id.pd_more};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent in = next();
			assertEquals(more[i].getName(), in.getComponent().getClassName());
			assertEquals("koudaits", in.getStringExtra("app_kind"));
		}
		Screen.click(a.getWindow().getDecorView(), "下载");
		// The download link opens a view Intent whose data is the apk URL on the server's port.
		assertEquals("http://127.0.0.1:" + server.port() + "/down_apk/koudaits_21.apk", next().getDataString());

		Screen.click(a.getWindow().getDecorView(), "我也要建社群");
		// The creator screen is built from the Intent that 我也要建社群 started, so it gets the same
		// extras.
		Activity creator = Robolectric.buildActivity(HuashuoShequnCreatorActivity.class, next()).setup().get();
		Screen.click(creator.getWindow().getDecorView(), "给管理员留言");
		Intent chat = next();
		assertEquals(UserMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("管理员", chat.getStringExtra("name"));
		UserMsgActivity msg = Robolectric.buildActivity(UserMsgActivity.class, chat).setup().get();
		((TextView) msg.findViewById(R.id.editMsg)).setText("我想为我们小区建一个社群");
		msg.findViewById(R.id.sendMsg).performClick();
		// read under the store's lock: the stand-in adds the message on its own thread, holding that lock
		StandIn.waitFor("the message", () -> {
			synchronized (server.store) {
				// The message must match on recipient, sender and text; the sender is the uid
				// registered at the start of the test.
				return server.store.table("msgs").stream().anyMatch(m -> m.optString("to_uid").equals("10002")
						&& m.optString("from_uid").equals(me) && m.optString("msg").equals("我想为我们小区建一个社群"));
			}
		});
	}

	/** A community the server doesn't hold: the reason shows. */
	@Test
	public void anUnknownCommunityShowsWhy() throws Exception {
		StandIn.server();
		// The server holds no community with the app_kind nosuchapp, so the page must show the
		// reason text.
		HuashuoShequnMainActivity a = open("nosuchapp");
		StandIn.waitFor("the answer", () -> Screen.texts(a).contains("无法获取社群信息.原因：社群不存在"));
	}
}
