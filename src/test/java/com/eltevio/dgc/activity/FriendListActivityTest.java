/*
 * Tests FriendListActivity, the hub for chats, friend groups and nearby people, with rows seeded
 * straight into the server's store. The first test checks each of the three tabs in turn. It also
 * runs the service the hub starts for friend requests and checks the chat and user-list screens
 * that rows and the title button open. The second test shows that with no udid the hub sends the
 * user to the login screen. The row helper is shared with the other chat tests.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.eltevio.dgc.service.FriendService;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.widget.CustomTitleLayout;

import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.R;
import selnotia.sns.UserListActivity;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {
	/**
	 * Builds a row from keys and values given in turn, so row(s, "friends", "uid", a, "fuid", b)
	 * stores {uid: a, fuid: b}. The argument count must be even and every key a String.
	 */
	static void row(StandInServer server, String table, Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		server.store.table(table).add(o);
	}

	/** Chats, friend groups and nearby people from the server; the service brings the friend requests; rows open chats. */
	@Test
	public void hubShowsChatsFriendsNearbyAndRequests() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String b = Users.register("老朋友");
		String c = Users.register("邻居");
		String a = Users.register("阿甲");
		// The friendship is stored both ways with flag 2, so b is a friend seen from either side.
		row(server, "friends", "uid", a, "fuid", b, "flag", 2, "time", 1);
		row(server, "friends", "uid", b, "fuid", a, "flag", 2, "time", 1);
		// One unread message from b gives the chats tab its "[1条未读] 在吗" row.
		row(server, "msgs", "msg_id", server.store.nextId("msg"), "from_uid", b, "to_uid", a, "msg", "在吗", "xid", "0",
				"xkind", "", "xlen", 0, "time", 100, "readed", false);
		// A pending request from c, with state 0, is what the friend request list shows.
		row(server, "friend_reqs", "mf_id", server.store.nextId("mf"), "from_uid", c, "to_uid", a, "flag", 1, "state", 0, "time", 100);
		// c's saved spot is close to the phone position set below, which puts c among the nearby
		// people.
		row(server, "locations", "uid", c, "gps_lng", 113.751, "gps_lat", 23.05, "loc_addr", "东莞", "save_time", 1, "update_time", 1);
		// where the phone is (nothing in the dgc screens locates it)
		AppPreferences.getInstance().setLongitude("113.75");
		AppPreferences.getInstance().setLatitude("23.05");

		FriendListActivity hub = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		StandIn.waitFor("the chats", () -> Screen.texts(hub).contains("[1条未读] 在吗"));
		// The hub starts a service instead of fetching the requests itself. The test checks that
		// the service resolves to FriendService and creates it by hand, because Robolectric only
		// records started services.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FriendService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		Robolectric.buildService(FriendService.class, service).create();
		// The request list becomes visible only after the service has brought c's request.
		StandIn.waitFor("the friend requests", () -> hub.friendRequestList.getVisibility() == View.VISIBLE);
		assertTrue(Screen.texts(hub).containsAll(Arrays.asList("邻居", "请求加您为网友")));

		hub.findViewById(R.id.chart_tab2).performClick();
		// the group opens on a tap; a tap before all three groups came back is undone by the refill, so tap again
		StandIn.waitFor("the friends", () -> {
			if (!hub.groupListView.isGroupExpanded(0)) {
				hub.groupListView.performItemClick(null, 0, 0);
			}
			return Screen.texts(hub).contains(b);
		});
		assertTrue(Screen.texts(hub).containsAll(Arrays.asList("朋友", "(1)", "老朋友")));
		hub.findViewById(R.id.chart_tab3).performClick();
		StandIn.waitFor("the nearby people", () -> Screen.texts(hub).contains("UID:" + c));

		// Position 1 of the chats list opens the chat with b, as the extras checked below show.
		hub.pageOneListView.performItemClick(null, 1, 0);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(FriendNewMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b, chat.getStringExtra("uid"));
		assertEquals("老朋友", chat.getStringExtra("name"));
		((CustomTitleLayout) hub.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
		assertEquals(UserListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Nobody signed in: the hub sends the user to log in and closes. */
	@Test
	public void notSignedInGoesToLogin() throws Exception {
		StandIn.server();
		// A null udid is what the hub takes for nobody signed in.
		AppPreferences.getInstance().setUdid(null);
		// Only create() is run, because the finish and the login start already happen there.
		FriendListActivity hub = Robolectric.buildActivity(FriendListActivity.class).create().get();
		assertTrue(hub.isFinishing());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
