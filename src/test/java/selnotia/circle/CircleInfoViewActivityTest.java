/*
 * Checks leaving a circle twice. A member is taken in through the app, signs in and leaves from
 * the circle view's menu, and the membership row disappears. The circle info page then offers quit
 * again, and that attempt must fail with a not-a-member message and leave the page open.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class CircleInfoViewActivityTest {
	@Test
	public void aMemberLeavesFromTheMenuAndTheInfoPageThenKnowsNoMore() throws Exception {
		String phone = Users.newPhone();
		String uid = Users.register(phone, "小罗", Circles.PWD);
		Users.saveCard("罗小飞", phone);
		// Passing true approves the join request, so the phone's account is a full member before
		// it leaves.
		String cid = Circles.withMember(phone, "老罗", "罗湖摄影社", "周末外拍", true);
		// withMember ends signed in as the owner, so the member signs back in before using the
		// menu.
		Circles.signIn(phone);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleViewActivity.class)
				.putExtra("cid", cid).putExtra("name", "罗湖摄影社").putExtra("flag", 2).putExtra("uid", uid);
		CircleViewActivity view = Robolectric.buildActivity(CircleViewActivity.class, intent).setup().get();
		view.onOptionsItemSelected(new RoboMenuItem(R.id.opt_quit_circle));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the quit", view::isFinishing);
		assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
		// A null circle_members row for this cid and uid shows the server dropped the membership.
		assertNull(CircleListActivityTest.member(cid, uid));

		// the members tab's logo opens the info page
		CircleInfoViewActivity a = Robolectric.buildActivity(CircleInfoViewActivity.class,
				new Intent().putExtra("cid", cid).putExtra("img_id", "0")).setup().get();
		// A set circleName marks the info as loaded, so the screen texts can be checked.
		StandIn.waitFor("the info", () -> a.circleName != null);
		assertTrue(Screen.texts(a).containsAll(java.util.Arrays.asList("罗湖摄影社", "周末外拍")));
		a.findViewById(R.id.quit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// quitting drops once the server answers; the failure text must then be on screen while
		// the page stays open.
		StandIn.waitFor("the answer", () -> !a.quitting);
		assertTrue(Screen.texts(a).contains("退出失败！原因：您不是该通讯录的成员"));
		assertFalse(a.isFinishing());
	}
}
