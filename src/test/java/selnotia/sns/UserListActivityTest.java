/*
 * Checks the user search and the request dialog on UserListActivity. Choosing 朋友 without one's own
 * card leads through a prompt to MyCardActivity and stores no request. Choosing 网友 stores a
 * pending request with flag 1 and state 0. Asking an existing 网友 again fails with a toast and
 * stores nothing.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.circle.MyCardActivity;
import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
	@Test
	public void findsAUserAndSendsANetFriendRequestButAFriendOneNeedsACard() throws Exception {
		StandInServer server = StandIn.server();
		String name = "寻人" + System.nanoTime() % 100000;
		String a = Users.register(name);
		// b is registered last and acts as the searcher.
		String b = Users.register("找人的");

		UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
		((TextView) list.findViewById(R.id.key)).setText(name);
		list.findViewById(R.id.search_btn).performClick();
		StandIn.waitFor("the search", () -> list.adapter != null);
		assertEquals(name, ((FriendItem) list.adapter.getItem(0)).name);
		// Adapter item 0 is reached as list position 1, the same offset the other tests use for
		// this list.
		list.listView.performItemClick(null, 1, 1);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// BUTTON_NEUTRAL asks for 朋友; because b has no card, a second dialog replaces this one.
		choose.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		StandIn.waitFor("the card prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != choose);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the click before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyCardActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.store.table("friend_reqs").stream().noneMatch(r -> r.optString("to_uid").equals(a)));

		list.listView.performItemClick(null, 1, 1);
		// BUTTON_POSITIVE asks for 网友, and the stored row must carry from_uid b, flag 1 and state
		// 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the request", () -> "请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject req = server.store.find("friend_reqs", "to_uid", a);
		assertEquals(b, req.getString("from_uid"));
		assertEquals(1, req.getInt("flag"));
		assertEquals(0, req.getInt("state"));
	}

	@Test
	public void anExistingNetFriendIsNotAskedAgain() throws Exception {
		StandInServer server = StandIn.server();
		String name = "已是网友" + System.nanoTime() % 100000;
		String a = Users.register(name);
		String b = Users.register("再加的");
		// Flag 1 already makes them 网友, so the request fails with the toast below and no row is
		// written.
		Users.relate(server, a, b, 1);
		SnsSteps.requestFriend(name);
		assertEquals("请求发送失败！原因:你们已经是网友了", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.find("friend_reqs", "to_uid", a));
	}
}
