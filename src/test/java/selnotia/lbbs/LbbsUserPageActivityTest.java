package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.circle.MyCardActivity;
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
		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		((TextView) card.findViewById(R.id.name)).setText("李青");
		((TextView) card.findViewById(R.id.phone)).setText("13800002222");
		((TextView) card.findViewById(R.id.email)).setText("qing@example.com");
		((TextView) card.findViewById(R.id.home_addr)).setText("东莞南城");
		((TextView) card.findViewById(R.id.desc)).setText("开花店的");
		card.findViewById(R.id.save_mycard).performClick();
		StandIn.waitFor("the saved card", card::isFinishing);
		String me = Users.register("小郑");
		Users.relate(server, me, owner, 2);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsUserPageActivity.class).putExtra("uid", owner)
				.putExtra("name", "阿青").putExtra("tx_id", "0");
		LbbsUserPageActivity page = Robolectric.buildActivity(LbbsUserPageActivity.class, it).setup().get();
		StandIn.waitFor("the card", () -> Screen.texts(page).contains("13800002222"));
		assertTrue(Screen.texts(page).contains("（用户ID:" + owner + "）"));

		ShadowToast.reset();
		page.delFriendBtn.performClick();
		StandIn.waitFor("the removal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.netFriendArea.getVisibility());
		assertNull(server.store.find("friends", "uid", me));
	}
}
