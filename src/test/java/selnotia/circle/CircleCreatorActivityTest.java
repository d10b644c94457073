/*
 * Drives the circle creator screen under Robolectric against the shared StandInServer store. One
 * test fills in a name and description, taps create, then checks both the intent that opens the
 * new circle and the row the server stored. The other enters a one-character name and checks that
 * the screen refuses it locally, with no new row and no activity started.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleCreatorActivityTest {
	@Test
	public void createsACircleAndOpensIt() throws Exception {
		// The returned uid is kept so the stored circle's create_uid can be matched against the
		// account that made it.
		String uid = Users.register("老周");
		CircleCreatorActivity a = Robolectric.buildActivity(CircleCreatorActivity.class).setup().get();
		((TextView) a.findViewById(R.id.name)).setText("东城读书会");
		((TextView) a.findViewById(R.id.desc)).setText("每周六一起读书");
		a.findViewById(R.id.new_circle).performClick();
		// The screen finishes only after the create request is answered, so the started intent is
		// read only after this wait.
		StandIn.waitFor("the new circle", a::isFinishing);

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CircleViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("东城读书会", next.getStringExtra("name"));
		// The default of 2 differs from the expected 0, so a missing flag extra fails here instead
		// of passing on the default.
		assertEquals(0, next.getIntExtra("flag", 2));
		JSONObject c = StandInServer.shared().store.find("circles", "cid", next.getStringExtra("cid"));
		assertEquals(uid, c.getString("create_uid"));
		assertEquals("每周六一起读书", c.getString("desc"));
	}

	@Test
	public void refusesAOneCharacterNameWithoutSending() throws Exception {
		Users.register("老钱");
		// The row count is taken before the click; an equal count afterwards shows no create
		// request reached the server.
		int before = StandInServer.shared().store.table("circles").size();
		CircleCreatorActivity a = Robolectric.buildActivity(CircleCreatorActivity.class).setup().get();
		((TextView) a.findViewById(R.id.name)).setText("书");
		((TextView) a.findViewById(R.id.desc)).setText("读书");
		a.findViewById(R.id.new_circle).performClick();

		assertEquals("通讯录名称过短", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A screen that is still open, with no started intent, shows the user stays on the form to
		// correct the name.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(before, StandInServer.shared().store.table("circles").size());
	}
}
