/*
 * Checks saving a contact card. A saved card is stored under the user's uid and shown again when
 * the card screen reopens. A phone number that is not eleven digits is refused before anything is
 * sent.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {
	@Test
	public void savesTheCardAndShowsItNextTime() throws Exception {
		String phone = Users.newPhone();
		String uid = Users.register(phone, "小孙", Circles.PWD);
		// saveCard returns the card screen it drove, so that screen's result code can be checked.
		MyCardActivity a = Users.saveCard("孙小美", phone);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject card = StandInServer.shared().store.find("cards", "uid", uid);
		assertEquals("孙小美", card.getString("name"));
		assertEquals("东莞南城", card.getString("home_addr"));

		MyCardActivity again = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		TextView name = again.findViewById(R.id.name);
		// A non-empty name shows the saved card has loaded back into the new screen.
		StandIn.waitFor("the card", () -> name.getText().length() > 0);
		assertEquals("孙小美", name.getText().toString());
		assertEquals(phone, ((TextView) again.findViewById(R.id.phone)).getText().toString());
	}

	@Test
	public void refusesAPhoneThatIsNotElevenDigits() throws Exception {
		String uid = Users.register("小吴");
		MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		((TextView) a.findViewById(R.id.name)).setText("吴小明");
		((TextView) a.findViewById(R.id.phone)).setText("12345");
		// The phone holds five digits, short of eleven, so saving stops at the format dialog.
		a.findViewById(R.id.save_mycard).performClick();

		assertEquals("手机号码格式不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(a.isFinishing());
		// No cards row for the uid shows nothing reached the server.
		assertEquals(null, StandInServer.shared().store.find("cards", "uid", uid));
	}
}
