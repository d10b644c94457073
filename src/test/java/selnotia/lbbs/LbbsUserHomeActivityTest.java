/*
 * Drives LbbsUserHomeActivity through the relations a visitor can have with the home's owner:
 * stranger, friend, net friend, the owner himself, and a visitor who is signed out. Each test
 * registers the owner first and the visitor last, and the server records the visit under the last
 * one, so that user is the one looking at the home. The open helper builds the home from the same
 * extras the openers use and waits until it is drawn. It also clears the intents started during
 * setup, so each later click can be checked through getNextStartedActivity.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.UserBindShopActivity;
import selnotia.basic.UserHomeActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.circle.MyCardActivity;
import selnotia.global.ImageViewActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsUserHomeActivityTest {
	/** The home as the openers start it (uid, name, tx_id), once the server's answer is shown; no started activity left. */
	static LbbsUserHomeActivity open(String uid, String name) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsUserHomeActivity.class).putExtra("uid", uid)
				.putExtra("name", name).putExtra("tx_id", "0");
		LbbsUserHomeActivity home = Robolectric.buildActivity(LbbsUserHomeActivity.class, it).setup().get();
		// contentBody turning VISIBLE marks the server's answer as drawn, and the lists and views
		// that the assertions read are filled from that answer.
		StandIn.waitFor("the home", () -> home.contentBody.getVisibility() == View.VISIBLE);
		// Without this, getNextStartedActivity could return an intent launched during setup
		// instead of the one a test's click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return home;
	}

	/** A stranger's home shows his posts, feeds and channels; 朋友 needs a card first, 网友 is asked for. */
	@Test
	public void showsAStrangersHomeAndAsksToBeFriends() throws Exception {
		StandInServer server = StandIn.server();
		String owner = Users.register("老陈");
		String pd = Forum.createChannel("钓鱼群", "周末一起去水库钓鱼，新手也欢迎");
		Forum.post(pd, "钓鱼群", "水库钓鱼", "周六早上六点出发，有车的带一下");
		String me = Users.register("小吴");
		LbbsUserHomeActivity home = open(owner, "老陈");
		List<String> texts = Screen.texts(home);
		assertTrue(texts.toString(), texts.contains("我们是陌生人") && texts.contains("老陈的主页") && texts.contains("钓鱼群")
				&& texts.contains("口袋同城"));
		assertEquals("水库钓鱼", home.postList.get(0).subject);
		assertEquals("发表了话题：水库钓鱼", home.feedList.get(0).title);
		// Opening a stranger's home stores a visit row whose vuid is the visitor's uid.
		assertNotNull(server.store.find("home_visits", "vuid", me));

		// After this reset, getLatestAlertDialog stays null until the card prompt appears, so the
		// wait below cannot end on an older dialog.
		ShadowAlertDialog.reset();
		home.findViewById(R.id.add_friend).performClick();
		// The add-friend click shows a dialog with the choices. 加为朋友 leads to an alert asking for
		// a card first, and its positive button opens MyCardActivity.
		Screen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加为朋友");
		StandIn.waitFor("the card prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's handler run and start the activity
		// before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), card.getComponent().getClassName());

		// After the reset, the wait below can end only on the toast of the net-friend request.
		ShadowToast.reset();
		home.findViewById(R.id.add_friend).performClick();
		Screen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加为网友");
		StandIn.waitFor("the request", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请求发送成功", ShadowToast.getTextOfLatestToast());
		// The stored request runs from the visitor to the owner.
		assertEquals(owner, server.store.find("friend_reqs", "from_uid", me).getString("to_uid"));
	}

	/** A friend's home shows his card and shop (the logo opens full screen) and who visited; deleting the friend leaves strangers. */
	@Test
	public void showsAFriendsCardShopAndVisitorsAndDeletesTheFriend() throws Exception {
		StandInServer server = StandIn.server();
		String owner = Users.register("阿芳");
		Users.saveCard("王芳", "13800001111");
		// Binds shop 4 to the owner, who is signed in at this point. The wait on isFinishing makes
		// sure the save has ended before the visitor is registered and takes over.
		UserBindShopActivity bind = Robolectric.buildActivity(UserBindShopActivity.class).setup().get();
		((TextView) bind.findViewById(R.id.input)).setText("4");
		bind.findViewById(R.id.save_btn).performClick();
		StandIn.waitFor("the bound shop", bind::isFinishing);
		String me = Users.register("小吴");
		// Relation level 2 makes the two friends; the net-friend test uses 1.
		Users.relate(server, me, owner, 2);

		LbbsUserHomeActivity home = open(owner, "阿芳");
		List<String> texts = Screen.texts(home);
		assertTrue(texts.toString(), texts.contains("我们是朋友") && texts.contains("13800001111") && texts.contains("顺心茶餐厅"));
		assertEquals("小吴", home.visitorList.get(0).name);
		// The shop row opens the shop by its id, while the logo inside the row opens
		// ImageViewActivity with the shop's img_id from the server.
		home.findViewById(R.id.shop_info_layout).performClick();
		assertEquals("4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("shop_id"));
		home.findViewById(R.id.shop_info_layout).findViewById(R.id.logo).performClick();
		Intent logo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), logo.getComponent().getClassName());
		assertEquals(server.store.find("shops", "shop_id", "4").getString("img_id"), logo.getStringExtra("img_id"));
		home.findViewById(R.id.visitor_more).performClick();
		Intent visitors = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsUserHomeVisitorsActivity.class.getName(), visitors.getComponent().getClassName());
		assertEquals(owner, visitors.getStringExtra("uid"));

		ShadowToast.reset();
		home.findViewById(R.id.friend_status).performClick();
		// btn_ok confirms the deletion in the dialog that friend_status opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the deletion", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		// Once the server confirms, the home redraws as strangers, hides the card, and the
		// friendship row is gone.
		assertTrue(Screen.texts(home).contains("我们是陌生人"));
		assertEquals(View.GONE, home.userCardInfoView.getVisibility());
		assertNull(server.store.find("friends", "uid", me));
	}

	/** A net friend sees no card and may still ask for more; one's own home offers no adding. */
	@Test
	public void netFriendSeesNoCardAndOwnHomeOffersNoAdding() throws Exception {
		StandInServer server = StandIn.server();
		String owner = Users.register("老何");
		String me = Users.register("小吴");
		Users.relate(server, me, owner, 1);
		LbbsUserHomeActivity home = open(owner, "老何");
		assertTrue(Screen.texts(home).contains("我们是网友"));
		assertEquals(View.GONE, home.userCardInfoView.getVisibility());
		assertEquals(View.VISIBLE, home.addFriendView.getVisibility());

		// Opening one's own home uses the same helper; the add button is then hidden.
		LbbsUserHomeActivity mine = open(me, "小吴");
		assertTrue(Screen.texts(mine).contains("这是我的个人主页"));
		assertEquals(View.GONE, mine.addFriendView.getVisibility());
		// No visit row has the signed-in user as the visited uid, so opening one's own home
		// records no visit.
		assertTrue(server.store.table("home_visits").stream().noneMatch(v -> v.optString("uid").equals(me)));
	}

	/** Signed out, asking to add a friend offers the login screen instead. */
	@Test
	public void signedOutAddingAFriendLeadsToLogin() throws Exception {
		String owner = Users.register("老周");
		// Clears the stored sign-in so the add-friend click takes the signed-out path and offers
		// 登录.
		UserHomeActivity.logout(new PrefStore(RuntimeEnvironment.getApplication()));
		LbbsUserHomeActivity home = open(owner, "老周");
		home.findViewById(R.id.add_friend).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(Screen.find(dialog, "您未登录帐号"));
		Screen.click(dialog, "登录");
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
