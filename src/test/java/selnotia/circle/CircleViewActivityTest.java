/*
 * Tests the tabbed circle view. Opened by the creator with one pending request, it lands on the
 * members tab, shows four tabs with a badge on the review tab and lists the creator. Its edit menu
 * item leads to the info editor. Opened with an unknown cid, it shows the error toast and
 * finishes.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class CircleViewActivityTest {
	@Test
	public void showsTheCircleTabsOnItsMembersWithTheBadges() throws Exception {
		String uid = Users.register("老李");
		String cid = Circles.create("李家书房", "一起读书");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleViewActivity.class)
				.putExtra("cid", cid).putExtra("name", "李家书房").putExtra("desc", "一起读书").putExtra("flag", 0)
				.putExtra("uid", uid).putExtra("img_id", "0").putExtra("check_cnt", 1);
		CircleViewActivity a = Robolectric.buildActivity(CircleViewActivity.class, intent).setup().get();

		assertEquals("成员", a.getTabHost().getCurrentTabTag());
		assertTrue(Screen.texts(a).containsAll(java.util.Arrays.asList("群聊", "成员", "公告", "审核")));
		assertEquals(View.VISIBLE, a.tabViews[3].findViewById(R.id.unread).getVisibility());
		// Each tab's content is an embedded activity; the current one is the members list.
		CircleUsersActivity users = (CircleUsersActivity) a.getCurrentActivity();
		// Exactly one row: the creator alone, since nobody has joined.
		StandIn.waitFor("the members", () -> users.userAdapter != null && users.userAdapter.getCount() == 1);
		assertTrue(Screen.texts(a).contains("老李"));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.opt_edit_circle));
		// The cast picks the Activity shadow, which records the intent started for a result.
		Intent next = shadowOf((android.app.Activity) a).getNextStartedActivityForResult().intent;
		assertEquals(CircleInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cid, next.getStringExtra("cid"));
	}

	@Test
	public void closesWhenTheCircleCannotBeLoaded() throws Exception {
		Users.register("老马");
		// The test never creates a circle with this cid, so loading it must fail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleViewActivity.class).putExtra("cid", "999999");
		ActivityController<CircleViewActivity> c = Robolectric.buildActivity(CircleViewActivity.class, intent).setup();
		StandIn.waitFor("the answer", () -> c.get().isFinishing());
		assertEquals("无法获取通讯录资料！原因：通讯录不存在", ShadowToast.getTextOfLatestToast());
		// Runs the rest of the lifecycle so the finished activity is torn down.
		c.pause().stop().destroy();
	}
}
