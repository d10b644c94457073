/*
 * Covers searching the circle list and asking to join. A user without a card is sent to the card
 * screen on the first try. After saving a card, the second try stores a membership request that is
 * not yet checked. The confirm and member helpers are also used by other tests in this package.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleListActivityTest {
	@Test
	public void findsACircleAndAsksToJoinAfterSettingTheCard() throws Exception {
		Users.register("跑团长");
		String cid = Circles.create("南城夜跑团", "每晚八点南城跑步");
		String phone = Users.newPhone();
		String uid = Users.register(phone, "小跑", Circles.PWD);

		CircleListActivity a = Robolectric.buildActivity(CircleListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		StandIn.waitFor("the circles", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		((TextView) a.findViewById(R.id.key)).setText("南城夜跑");
		a.findViewById(R.id.search_btn).performClick();
		StandIn.waitFor("the search", () -> !a.loading);
		// A count of 2 for one matching circle, with the clicks below at position 1, places the
		// match in the row at position 1.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Screen.texts(a).contains("南城夜跑团"));

		// No card yet: the app sends the user to set one.
		list.performItemClick(null, 1, 1);
		confirm("发送加入“南城夜跑团”的验证请求");
		// The positive button's label changes once the server replies that no card exists, so
		// waiting on that label covers the round trip.
		StandIn.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().equals("设置"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click start the card screen before the next started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), next.getComponent().getClassName());
		Users.saveCard("小跑", phone);

		list.performItemClick(null, 1, 1);
		confirm("发送加入“南城夜跑团”的验证请求");
		StandIn.waitFor("the request", () -> !a.joinPending);
		assertEquals("验证请求发送成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		JSONObject m = member(cid, uid);
		// A false checked value means the request awaits review instead of making the user a
		// member at once.
		assertFalse(m.getBoolean("checked"));
	}

	/**
	 * Asserts the latest alert dialog's title, then presses its positive button; it fails if the
	 * wrong dialog is on top.
	 */
	static void confirm(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Scans circle_members in order and returns the first row matching both cid and uid. It
	 * returns null when none matches, which other tests use to prove a member was removed.
	 */
	static JSONObject member(String cid, String uid) throws Exception {
		for (JSONObject m : StandInServer.shared().store.table("circle_members")) {
			if (m.getString("cid").equals(cid) && m.getString("uid").equals(uid)) {
				return m;
			}
		}
		return null;
	}
}
