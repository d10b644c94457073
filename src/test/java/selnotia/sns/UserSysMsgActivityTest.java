/*
 * Tests the system-messages screen in three cases. In the first, B's friend request to A is
 * refused with the neutral button, which leaves B one system message. A first tap on it marks it
 * read and zeroes the status count, and a second tap, confirmed in a dialog, deletes it on the
 * server and from the screen's list. In the second, eleven messages are put straight into the
 * store, and repeated end-of-list scroll reports must load the second page just once. In the
 * third, a tap on the footer row must do nothing.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.Store;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserSysMsgActivityTest {
	@Test
	public void theFirstTapReadsAMessageAndTheNextDeletesIt() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String phoneB = Users.newPhone();
		String nameA = "拒绝者" + System.nanoTime() % 100000;
		Users.register(phoneA, nameA, "secret1");
		String b = Users.register(phoneB, "来加的", "secret1");
		SnsSteps.requestFriend(nameA);
		Users.login(phoneA, "secret1");
		// The refusal is made as A, and the status check after it runs as B, the one who receives
		// the notice.
		UserFriendReqListActivityTest.answer(DialogInterface.BUTTON_NEUTRAL);
		Users.login(phoneB, "secret1");
		assertEquals(1, SnsSteps.status(server, b).getInt("sysmsg_cnt"));

		UserSysMsgActivity sys = Robolectric.buildActivity(UserSysMsgActivity.class).setup().get();
		String text = nameA + "拒绝了您的好友请求";
		StandIn.waitFor("the messages", () -> Screen.texts(sys).contains(text));
		// The store's row object is held so the wait below can watch its readed flag change after
		// the tap.
		JSONObject row = server.store.find("sysmsgs", "uid", b);
		// Position 1 is the only message, just below the header row.
		sys.listView.performItemClick(null, 1, 1);
		StandIn.waitFor("marked read", () -> row.optBoolean("readed"));
		assertEquals(0, SnsSteps.status(server, b).getInt("sysmsg_cnt"));

		// A second tap on the message, now read, asks for deletion instead; the dialog's positive
		// button confirms it.
		sys.listView.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the deletion", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.store.find("sysmsgs", "uid", b));
		assertTrue(sys.sysMsgList.isEmpty());
	}

	/** Resting at the end of a full page, which the list reports again and again, brings the next page once. */
	@Test
	public void restingAtTheEndBringsTheNextPageOnce() throws Exception {
		StandInServer server = StandIn.server();
		String b = Users.register("消息多" + System.nanoTime() % 100000);
		// Eleven rows is one more than a first page of ten, so the second page holds exactly one.
		for (int i = 0; i < 11; i++) {
			server.store.table("sysmsgs").add(new JSONObject().put("tip_id", server.store.nextId("sysmsg")).put("uid", b)
					.put("msg", "通知" + i).put("time", Store.now()).put("readed", false));
		}
		UserSysMsgActivity sys = Robolectric.buildActivity(UserSysMsgActivity.class).setup().get();
		// The wait includes an idle request, so the scroll reports below cannot merge with the
		// first page's load.
		StandIn.waitFor("the first page", () -> sys.sysMsgList != null && sys.sysMsgList.size() == 10 && !sys.apiRequest.isRunning());
		int n = sys.listView.getCount();
		for (int i = 0; i < 3; i++) {
			// With first visible n-3, 3 visible and n in total, first plus visible equals total,
			// meaning the last row is in view. The report is sent three times, as a list resting
			// at its end sends it.
			sys.onScroll(sys.listView, n - 3, 3, n);
		}
		StandIn.waitFor("the last page", () -> sys.pageIndex == -2);
		// The pause and the main-looper idle give any second request for page two time to arrive;
		// a duplicate would push the size from 11 to 12.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, sys.sysMsgList.size());
	}

	@Test
	public void aTapOnTheFooterRowIsIgnored() throws Exception {
		StandInServer server = StandIn.server();
		String b = Users.register("页脚" + System.nanoTime() % 100000);
		String text = "欢迎" + System.nanoTime() % 100000;
		// The row object is kept so the flag it carries can be checked after the footer tap.
		JSONObject row = new JSONObject().put("tip_id", server.store.nextId("sysmsg")).put("uid", b)
				.put("msg", text).put("time", Store.now()).put("readed", false);
		server.store.table("sysmsgs").add(row);

		UserSysMsgActivity sys = Robolectric.buildActivity(UserSysMsgActivity.class).setup().get();
		StandIn.waitFor("the messages", () -> Screen.texts(sys).contains(text));
		// Position 0 is the pull-to-refresh header and 1 the message, so 2 is the loading footer.
		sys.listView.performItemClick(null, 2, 2);
		// A footer tap neither marks the message read nor opens the delete dialog.
		assertFalse(row.optBoolean("readed"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
