/*
 * Tests CircleCheckUserActivity, the review of requests to join a circle. In the first test two
 * users each sign in, save a card and ask to join a circle the owner created. The owner then signs
 * in and opens the review with flag 0, approves the first request as a manager and rejects the
 * second. Member rows are checked through CircleListActivityTest.member, and the list count is
 * checked too. The second test opens the screen with flag 2, which must show the no_pm notice and
 * send no request.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class CircleCheckUserActivityTest {
	@Test
	public void theCreatorTakesOneRequestInAsManagerAndRejectsAnother() throws Exception {
		String[] phones = {Users.newPhone(), Users.newPhone()};
		// All three accounts share Circles.PWD so Circles.signIn can switch between them.
		String[] uids = {Users.register(phones[0], "小周", Circles.PWD), Users.register(phones[1], "小郑", Circles.PWD)};
		String owner = Users.newPhone();
		Users.register(owner, "老周", Circles.PWD);
		// The circle is created while the owner, registered last, is the current account.
		String cid = Circles.create("周末羽毛球", "周末一起打羽毛球");
		for (int i = 0; i < 2; i++) {
			Circles.signIn(phones[i]);
			// The card names are what the review list shows for each request.
			Users.saveCard(i == 0 ? "周小羽" : "郑小球", phones[i]);
			Circles.requestJoin("周末羽毛球");
		}
		Circles.signIn(owner);

		Intent intent = new Intent().putExtra("cid", cid).putExtra("flag", 0);
		CircleCheckUserActivity a = Robolectric.buildActivity(CircleCheckUserActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.list);
		// memberAdapter is set once the pending requests have loaded.
		StandIn.waitFor("the requests", () -> a.memberAdapter != null);
		assertTrue(Screen.texts(a).containsAll(java.util.Arrays.asList("周小羽", "郑小球")));

		// Position 1 is clicked both times: it is the first requester here and the second one
		// after the approval.
		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The neutral button of the follow-up alert takes the member in as a manager, which gives
		// the member row flag 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The round trip is over when checkResult is set and checkRequestSent is cleared again.
		StandIn.waitFor("the approval", () -> a.checkResult != null && !a.checkRequestSent);
		JSONObject m = CircleListActivityTest.member(cid, uids[0]);
		assertTrue(m.getBoolean("checked"));
		assertEquals(1, m.getInt("flag"));
		// The approved member stays listed, so the count is still 2.
		assertEquals(2, list.getAdapter().getCount());

		// checkResult is cleared so the next wait sees only the rejection's result.
		a.checkResult = null;
		list.performItemClick(null, 1, 1);
		// btn_middle rejects the request, which removes the member row and drops that row from the
		// list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle).performClick();
		StandIn.waitFor("the rejection", () -> a.checkResult != null && !a.checkRequestSent);
		assertNull(CircleListActivityTest.member(cid, uids[1]));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aPlainMemberIsToldOnlyManagersReview() throws Exception {
		Users.register("小冯");
		Intent intent = new Intent().putExtra("cid", "1").putExtra("flag", 2);
		CircleCheckUserActivity a = Robolectric.buildActivity(CircleCheckUserActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_pm).getVisibility());
		// With flag 2 the screen makes no request at all.
		assertTrue(!a.requestSent);
	}
}
