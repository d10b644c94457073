/*
 * Opens LbbsUserPageActivity as a friend of its owner, with the same uid, name and tx_id extras
 * the homes pass. It checks that the card and the user-id line are drawn, then removes the friend.
 * Finally it checks that the server drops the friendship and the page shows netFriendArea again.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsUserPageActivityTest {
	/** A friend's page (opened as the homes open a user: uid, name, tx_id) shows his card; 移除朋友 leaves the add buttons. */
	@Test
	public void showsAFriendsCardAndRemovesHim() throws Exception {
		StandInServer server = StandIn.server();
		String owner = Users.register("阿青");
		Users.saveCard("李青", "13800002222");
		String me = Users.register("小郑");
		Users.relate(server, me, owner, 2);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsUserPageActivity.class).putExtra("uid", owner)
				.putExtra("name", "阿青").putExtra("tx_id", "0");
		LbbsUserPageActivity page = Robolectric.buildActivity(LbbsUserPageActivity.class, it).setup().get();
		// The card's phone number appearing shows that the server's answer has been drawn.
		StandIn.waitFor("the card", () -> Screen.texts(page).contains("13800002222"));
		assertTrue(Screen.texts(page).contains("（用户ID:" + owner + "）"));

		ShadowToast.reset();
		// The toast was reset just before, so this wait ends only on the removal's toast.
		page.delFriendBtn.performClick();
		StandIn.waitFor("the removal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		// netFriendArea turning visible is how the page offers the add buttons again.
		assertEquals(View.VISIBLE, page.netFriendArea.getVisibility());
		assertNull(server.store.find("friends", "uid", me));
	}
}
