/*
 * The creator of a fresh circle publishes a notice through the notice dialog, then deletes it
 * again. The test checks both the on-screen list and the circle_notices rows for that circle. The
 * open helper builds the notice screen for a cid and flag and waits for its first load.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleNoticeActivityTest {
	@Test
	public void theCreatorPublishesANoticeAndDeletesIt() throws Exception {
		Users.register("老黄");
		String cid = Circles.create("黄村篮球队", "黄村篮球");
		CircleNoticeActivity a = open(cid, 0);
		assertTrue(Screen.texts(a).contains("本通讯录尚无公告。"));

		a.findViewById(R.id.set_notice).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.text)).setText("周六下午三点比赛");
		// OK is tapped twice, and the count of one row below shows the notice is stored only once.
		d.findViewById(R.id.btn_ok).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		// load_result, which shows the no-notice text, goes hidden once a notice is listed.
		StandIn.waitFor("the notice", () -> a.findViewById(R.id.load_result).getVisibility() == View.GONE && !a.loading);
		assertTrue(Screen.texts(a).contains("周六下午三点比赛"));
		assertEquals(1, StandInServer.shared().store.table("circle_notices").stream().filter(n -> n.optString("cid").equals(cid)).count());

		((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
		View del = ShadowDialog.getLatestDialog().findViewById(R.id.del_notice);
		// The screen was opened with flag 0, the flag a creator's new circle is opened with, and
		// the delete control must then be visible.
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Deletion is done when the empty-list text shows again.
		StandIn.waitFor("the deletion", () -> a.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
		assertEquals(null, StandInServer.shared().store.find("circle_notices", "notice", "周六下午三点比赛"));
		assertTrue(Screen.texts(a).toString(), !Screen.texts(a).contains("周六下午三点比赛"));
	}

	static CircleNoticeActivity open(String cid, int flag) throws Exception {
		Intent intent = new Intent().putExtra("cid", cid).putExtra("flag", flag);
		CircleNoticeActivity a = Robolectric.buildActivity(CircleNoticeActivity.class, intent).setup().get();
		// A non-null listResult with loading cleared marks the first load as done.
		StandIn.waitFor("the notices", () -> a.listResult != null && !a.loading);
		return a;
	}
}
