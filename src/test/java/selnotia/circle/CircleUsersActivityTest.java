/*
 * Walks the creator through member management. After one member is taken in, the creator makes
 * that member a manager, undoes it, fails to remove the creator and then removes the member. The
 * manage helper drives the row, the card and the manage dialog. The test reads the flag column of
 * circle_members after each step.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class CircleUsersActivityTest {
	@Test
	public void theCreatorSetsAndCancelsAManagerAndRemovesAMember() throws Exception {
		String phone = Users.newPhone();
		String member = Users.register(phone, "小陈", Circles.PWD);
		Users.saveCard("陈小春", phone);
		String cid = Circles.withMember(phone, "老陈", "陈氏宗亲会", "陈氏宗亲联络", true);

		CircleUsersActivity a = open(cid);
		// Two people, the creator and the member, so the count text reads 2.
		assertTrue(Screen.texts(a).containsAll(java.util.Arrays.asList("陈氏宗亲会", "2人", "老陈", "陈小春")));
		// Position 2 is the member's row and position 1 the creator's, as the refused and accepted
		// removals below bear out.
		manage(a, 2, DialogInterface.BUTTON_NEUTRAL, "设置管理员");
		// The stored flag becomes 1 for a manager and returns to 2 for a plain member.
		assertEquals(1, CircleListActivityTest.member(cid, member).getInt("flag"));
		// Calling getView with no convert view builds the member's row afresh, so the role badge
		// reflects the new flag.
		assertEquals(View.VISIBLE, ((ListView) a.findViewById(R.id.list)).getAdapter().getView(2, null, null)
				.findViewById(R.id.user_role).getVisibility());
		manage(a, 2, DialogInterface.BUTTON_NEUTRAL, "取消管理员");
		assertEquals(2, CircleListActivityTest.member(cid, member).getInt("flag"));

		manage(a, 1, DialogInterface.BUTTON_POSITIVE, "移除该成员");
		// The server refuses to change the creator, and its reason arrives as a toast.
		assertEquals("处理失败！原因：不能更改通讯录的创建者", ShadowToast.getTextOfLatestToast());
		manage(a, 2, DialogInterface.BUTTON_POSITIVE, "移除该成员");
		assertNull(CircleListActivityTest.member(cid, member));
		assertEquals(2, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
	}

	static CircleUsersActivity open(String cid) throws Exception {
		Intent intent = new Intent().putExtra("cid", cid).putExtra("name", "陈氏宗亲会").putExtra("flag", 0).putExtra("img_id", "0");
		CircleUsersActivity a = Robolectric.buildActivity(CircleUsersActivity.class, intent).setup().get();
		// Waits until the member load has finished and the adapter exists.
		StandIn.waitFor("the members", () -> !a.membersLoading && a.userAdapter != null);
		return a;
	}

	/** Taps the member's row, then 管理 on the card, then the button of the manage dialog; waits for the answer. */
	static void manage(CircleUsersActivity a, int position, int button, String label) throws Exception {
		((ListView) a.findViewById(R.id.list)).performItemClick(null, position, position);
		// The row tap opens the member's card dialog; its manage button opens an alert whose
		// button label is checked before it is pressed.
		Dialog card = ShadowDialog.getLatestDialog();
		card.findViewById(R.id.manage).performClick();
		android.widget.Button b = ShadowAlertDialog.getLatestAlertDialog().getButton(button);
		assertEquals(label, b.getText().toString());
		// The count is taken before the press, so the wait needs a new toast and a finished
		// reload.
		int toasts = ShadowToast.shownToastCount();
		b.performClick();
		StandIn.waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts && !a.membersLoading);
	}
}
