/*
 * Tests SectionFragment, the 专题 page listing followed channels, together with the upload of
 * unfollows. Opening PindaoActivity first puts the user's channel list into pd_lists on the
 * server. Unfollows on the page are kept on the phone and sent up only when the status poll comes
 * back, through the service or a "com.msg" broadcast. The second test holds the store's lock so
 * that an unfollow falls while an earlier upload is on its way. It then checks that the next poll
 * carries it. pressRow and unfollow do the long press and the 取消关注 click for both tests.
 */
package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.service.AppNotficationBindService;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.koudaits.R;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.pindao.PindaoActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SectionFragmentTest {
	/**
	 * 专题: the channels followed in the cloud with their new posts; a row opens its channel; one unfollowed is
	 * uploaded when the status poll comes back.
	 */
	@Test
	public void followedChannelsWithNewsOpenAndUnfollow() throws Exception {
		StandInServer server = StandIn.server();
		String phone = Users.newPhone();
		String uid = Users.register(phone, "阿明", "secret1");
		String id = Forum.createChannel("探店日记", "发现本地好吃的小店，分享探店心得");
		// Opening PindaoActivity is what writes the user's channels to pd_lists.
		Robolectric.buildActivity(PindaoActivity.class).setup();
		StandIn.waitFor("my channels in the cloud", () -> server.store.find("pd_lists", "uid", uid) != null);
		// Another user posts in the channel, so it has one new post when 阿明 signs back in.
		Users.register("阿华");
		Forum.post(id, "探店日记", "东城的糖水铺", "老字号的双皮奶，推荐大家去试试");
		Users.login(phone, "secret1");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.section_btn_ll).performClick();
		ListView list = a.findViewById(R.id.section_list_view);
		StandIn.waitFor("the channel's news", () -> Screen.find(list, "1条新") != null);
		assertTrue(Screen.texts(a).contains("添加更多频道"));

		Screen.click(list, "探店日记");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DGCLbbsMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("kind_id"));
		// Opening the channel marks its news as read, so the "1条新" badge goes.
		StandIn.waitFor("the news read", () -> Screen.find(list, "1条新") == null);

		unfollow(list, "探店日记");
		// Creating the service starts the status poll whose answer uploads the unfollow. It is
		// destroyed at the end.
		ServiceController<AppNotficationBindService> poll = Robolectric.buildService(AppNotficationBindService.class).create();
		JSONObject channel = server.store.find("channels", "id", id);
		// The upload removes the user from the channel's fans.
		StandIn.waitFor("the upload", () -> !channel.optJSONObject("fans").has(uid));
		assertFalse(server.store.find("pd_lists", "uid", uid).toString().contains("探店日记"));
		poll.destroy();
	}

	/** A channel unfollowed while the upload of an earlier unfollow is on its way is uploaded by the next poll. */
	@Test
	public void unfollowDuringAnUploadIsUploadedToo() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register(Users.newPhone(), "阿明", "secret1");
		String first = Forum.createChannel("夜市小吃", "夜市里的小吃摊，哪家好吃大家说");
		String second = Forum.createChannel("周末去哪", "周末带家人出游的好去处推荐");
		Robolectric.buildActivity(PindaoActivity.class).setup();
		StandIn.waitFor("my channels in the cloud", () -> server.store.find("pd_lists", "uid", uid) != null);

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.section_btn_ll).performClick();
		ListView list = a.findViewById(R.id.section_list_view);
		StandIn.waitFor("both channels", () -> Screen.find(list, "夜市小吃") != null && Screen.find(list, "周末去哪") != null);
		unfollow(list, "夜市小吃");
		View row = pressRow(list, "周末去哪");
		// This is the cloud list's version before the first upload, and the first answer raises
		// the phone's copy to ver + 1.
		int ver = server.store.find("pd_lists", "uid", uid).getInt("ver");
		synchronized (server.store) { // the stand-in answers once the second unfollow is made
			// "com.msg" starts the upload of the first unfollow. While the store's lock is held
			// the server cannot answer, so the second unfollow is clicked with the first still on
			// its way.
			a.sendBroadcast(new Intent("com.msg"));
			shadowOf(Looper.getMainLooper()).idle();
			Screen.click(row, "取消关注");
		}
		// The list's version is kept in preferences named by the udid.
		SharedPreferences prefs = a.getSharedPreferences(AppPreferences.getInstance().getUdid(), Context.MODE_PRIVATE);
		StandIn.waitFor("the first upload answered", () -> prefs.getInt("ver", 0) == ver + 1);
		assertFalse(server.store.find("channels", "id", first).optJSONObject("fans").has(uid));

		// The next poll must carry the second unfollow too.
		a.sendBroadcast(new Intent("com.msg"));
		JSONObject channel = server.store.find("channels", "id", second);
		StandIn.waitFor("the second upload", () -> !channel.optJSONObject("fans").has(uid));
	}

	/**
	 * A long press shows the row's 取消关注 button. The row is returned so that a caller can click it
	 * at a chosen moment.
	 */
	static View pressRow(ListView list, String title) throws Exception {
		View row = (View) Screen.find(list, title).getParent();
		row.performLongClick();
		StandIn.waitFor("取消关注", () -> Screen.find(row, "取消关注").isShown());
		return row;
	}

	static void unfollow(ListView list, String title) throws Exception {
		Screen.click(pressRow(list, title), "取消关注");
		// The row leaves the list as soon as it is unfollowed, before any upload.
		StandIn.waitFor("the row gone", () -> Screen.find(list, title) == null);
	}
}
