/*
 * Checks answers to friend requests on UserFriendReqListActivity. A rejected 网友 request sends the
 * asker a system message and creates no friends. A repeated request that is accepted writes a
 * flag-1 friend row in each direction. Accepting a 朋友 request without a card of one's own brings
 * up a card prompt and creates no friends. Eleven pending requests load as a first page, with the
 * eleventh arriving after a scroll to the end. The answer helper and friendsOf are shared by these
 * cases.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class UserFriendReqListActivityTest {
	/**
	 * Opens the request list as the current user, waits for 来加的's 网友 request, taps it and presses
	 * the given dialog button, then waits for the success toast; it returns the activity so that
	 * callers can watch the list empty.
	 */
	static UserFriendReqListActivity answer(int button) throws Exception {
		UserFriendReqListActivity reqs = Robolectric.buildActivity(UserFriendReqListActivity.class).setup().get();
		StandIn.waitFor("the request", () -> Screen.texts(reqs).contains("请求加您为网友"));
		assertTrue(Screen.texts(reqs).contains("来加的"));
		reqs.listView.performItemClick(null, 1, 1);
		// The reset makes the wait below see only the toast from this answer.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		StandIn.waitFor("the answer", () -> "请求处理成功".equals(ShadowToast.getTextOfLatestToast()));
		return reqs;
	}

	@Test
	public void aRejectedAskerIsToldAndAnAcceptedOneBecomesAFriendBothWays() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String phoneB = Users.newPhone();
		String nameA = "被加" + System.nanoTime() % 100000;
		String a = Users.register(phoneA, nameA, "secret1");
		String b = Users.register(phoneB, "来加的", "secret1");
		// Sent while 来加的 is the user registered last, so the request goes from b to a.
		SnsSteps.requestFriend(nameA);
		Users.login(phoneA, "secret1");
		// Here BUTTON_NEUTRAL rejects: b receives a system message, and a gains no friend rows.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(nameA + "拒绝了您的好友请求", server.store.find("sysmsgs", "uid", b).getString("msg"));
		assertTrue(friendsOf(server, a).isEmpty());

		Users.login(phoneB, "secret1");
		SnsSteps.requestFriend(nameA);
		Users.login(phoneA, "secret1");
		UserFriendReqListActivity reqs = answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting a 网友 request writes a row each way with flag 1, formatted by friendsOf as
		// "uid:flag".
		assertEquals(List.of(b + ":1"), friendsOf(server, a));
		assertEquals(List.of(a + ":1"), friendsOf(server, b));
		// After the request is accepted, the list must drop the handled row.
		StandIn.waitFor("the emptied list", () -> !Screen.texts(reqs).contains("请求加您为网友"));
	}

	@Test
	public void acceptingAsAFriendWithoutACardAsksForOneAndMakesNoFriends() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String nameA = "没名片" + System.nanoTime() % 100000;
		String a = Users.register(phoneA, nameA, "secret1");
		String b = Users.register("有名片的");
		server.store.table("cards").add(new JSONObject().put("uid", b).put("name", "有名片的").put("phone", "13900000000"));
		// BUTTON_NEUTRAL asks for 朋友. b's card was inserted directly, and a has none.
		SnsSteps.requestFriend(nameA, DialogInterface.BUTTON_NEUTRAL);
		Users.login(phoneA, "secret1");

		UserFriendReqListActivity reqs = Robolectric.buildActivity(UserFriendReqListActivity.class).setup().get();
		StandIn.waitFor("the request", () -> Screen.texts(reqs).contains("请求加您为朋友"));
		reqs.listView.performItemClick(null, 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The card prompt is a new dialog, so the wait compares identity with the first dialog.
		StandIn.waitFor("the card prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		assertEquals(reqs.getString(R.string.need_set_user_card_tips),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(friendsOf(server, a).isEmpty());
	}

	/** Eleven people ask: the first page shows ten, and scrolling to its end brings the eleventh. */
	@Test
	public void scrollingToTheEndOfAFullPageShowsTheNextPage() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String a = Users.register(phoneA, "人缘好" + System.nanoTime() % 100000, "secret1");
		// Each pass registers a new asker whose uid becomes from_uid; state 0 and flag 1 match the
		// pending 网友 request that UserListActivity stores.
		for (int i = 0; i < 11; i++) {
			server.store.table("friend_reqs").add(new JSONObject().put("mf_id", server.store.nextId("mf"))
					.put("from_uid", Users.register("来加的" + i)).put("to_uid", a).put("state", 0).put("flag", 1)
					.put("time", Store.now()));
		}
		// Registering the askers left the last of them as the current user, so a logs back in.
		Users.login(phoneA, "secret1");

		UserFriendReqListActivity reqs = Robolectric.buildActivity(UserFriendReqListActivity.class).setup().get();
		// Waits for the first page and for no load in flight, so the scroll below asks for the
		// next page instead of racing the first one.
		StandIn.waitFor("the first page", () -> reqs.adapter != null && !reqs.loadingInFlight);
		// Selecting the last row is the scroll to the end that should load the eleventh request.
		reqs.listView.setSelection(reqs.listView.getCount() - 1);
		StandIn.waitFor("the next page", () -> reqs.adapter.getCount() == 11);
	}

	/**
	 * Lists uid's friend rows as "fuid:flag", for example "17:1", and returns an empty list when
	 * there are none.
	 */
	static List<String> friendsOf(StandInServer server, String uid) {
		return server.store.table("friends").stream().filter(f -> f.optString("uid").equals(uid))
				.map(f -> f.optString("fuid") + ":" + f.optInt("flag")).collect(Collectors.toList());
	}
}
