/*
 * Covers the receiving-address list and its form. The first test sets the location in
 * SelnotiaApplication, opens the list, and starts the form through the add button. It saves an
 * address and hands the form's result back. It then reopens the list to find the new row selected
 * and deletes it through the confirm dialog. The second test feeds the form three inputs, each
 * with one bad field, and checks the toast and that no save starts.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class UserAddrListActivityTest {
	@Test
	public void addsAnAddressThenListsAndDeletesIt() throws Exception {
		String uid = Users.register("小周");
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		// where the main screen's location run leaves the place
		app.setValue("gps_lng", 113.75);
		// The form reads this location when it saves an address.
		app.setValue("gps_lat", 23.05);
		Intent open = new Intent(app, UserAddrListActivity.class); // as the personal center opens it
		UserAddrListActivity list = Robolectric.buildActivity(UserAddrListActivity.class, open).setup().get();
		// The list starts empty, so only the adapter's presence is awaited.
		StandIn.waitFor("the empty list", () -> list.getListView().getAdapter() != null);

		list.findViewById(R.id.add_new_address).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		UserAddrInfoActivity form = Robolectric.buildActivity(UserAddrInfoActivity.class, add).setup().get();
		((TextView) form.findViewById(R.id.chenghu)).setText("周先生");
		((TextView) form.findViewById(R.id.phone)).setText("13900001111");
		((TextView) form.findViewById(R.id.address)).setText("东莞市南城区宏图路1号");
		form.findViewById(R.id.mod).performClick();
		// The form finishes itself once the server has stored the address.
		StandIn.waitFor("the saved address", form::isFinishing);
		// The form's own result intent is passed back with RESULT_CANCELED, and the list must then
		// finish itself, so a fresh list is opened next.
		shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, shadowOf(form).getResultIntent());
		assertTrue(list.isFinishing());

		// Reuses the same opening intent; the new screen loads the saved address from the server.
		UserAddrListActivity again = Robolectric.buildActivity(UserAddrListActivity.class, open).setup().get();
		ListView rows = again.getListView();
		StandIn.waitFor("the address", () -> rows.getChildCount() == 1);
		assertTrue(Screen.texts(again).contains("地址:东莞市南城区宏图路1号"));
		// The only address is shown with its select button checked.
		assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.select_btn)).isChecked());

		rows.getChildAt(0).findViewById(R.id.del).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button confirms the deletion, which goes to the server before the row is
		// removed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the deletion", () -> rows.getAdapter().getCount() == 0);
		assertEquals("删除收货人地址信息成功", ShadowToast.getTextOfLatestToast());
		// Checks the server table directly: no address row for this user may remain.
		assertTrue(StandIn.server().store.table("user_addrs").stream().noneMatch(a -> a.optString("phone_uid").equals(uid)));
	}

	@Test
	public void refusesAShortNameABadPhoneAndAShortAddress() throws Exception {
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		app.setValue("gps_lng", 113.75);
		app.setValue("gps_lat", 23.05);
		UserAddrInfoActivity form = Robolectric.buildActivity(UserAddrInfoActivity.class).setup().get();
		// Each case holds name, phone, address and the expected toast, with exactly one field made
		// invalid: a one-character name, a seven-digit phone, a two-character address.
		String[][] cases = {{"周", "13900001111", "东莞市", "错误的称呼"}, {"周先生", "1390000", "东莞市", "错误的电话号码"},
				{"周先生", "13900001111", "东莞", "错误的地址信息"}};
		for (String[] c : cases) {
			((TextView) form.findViewById(R.id.chenghu)).setText(c[0]);
			((TextView) form.findViewById(R.id.phone)).setText(c[1]);
			((TextView) form.findViewById(R.id.address)).setText(c[2]);
			form.findViewById(R.id.mod).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// saving stays false for a refused form, so no request is pending and the next case
			// can click again.
			assertFalse(form.saving);
		}
	}
}
