/*
 * Checks the browsing history screen. It is empty at first. After UserFeedsActivity, launched with
 * user_start, records a visit in CsSaver, pausing and resuming the same history screen must list
 * that entry's csText, and tapping the entry must start UserFeedsActivity again.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import selnotia.imgtext.CsSaver;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class UserCsHistoryActivityTest {
	@Test
	public void aVisitedPageIsListedAndOpensAgain() throws Exception {
		Users.register("回看的");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<UserCsHistoryActivity> c = Robolectric.buildActivity(UserCsHistoryActivity.class).setup();
		assertTrue(Screen.texts(c.get()).contains("还没有浏览记录"));

		Intent feeds = new Intent(app, UserFeedsActivity.class).putExtra("user_start", true);
		Robolectric.buildActivity(UserFeedsActivity.class, feeds).setup();
		// Waits until CsSaver holds exactly one entry; that entry's csText is the text the history
		// list must show.
		StandIn.waitFor("the visit recorded", () -> new CsSaver(app).load().size() == 1);
		String portal = new CsSaver(app).load().get(0).csText;

		// The list is expected to reload on resume, so pausing and resuming the same controller is
		// enough to pick up the new entry.
		c.pause().resume();
		UserCsHistoryActivity history = c.get();
		StandIn.waitFor("the history", () -> Screen.texts(history).contains(portal));
		history.listView.performItemClick(null, 1, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(UserFeedsActivity.class.getName(), open.getComponent().getClassName());
	}
}
