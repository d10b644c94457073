/*
 * Covers the shop-message and order screens: listing a shop's message and replying through
 * ImActivity, the login prompt both screens show with no signed-in user, and that neither screen
 * leaves an order-notice receiver registered after destroy. ShopRoutes.shopSays seeds a message
 * from shop 4 to the user before the screen opens.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.ShopRoutes;

@RunWith(RobolectricTestRunner.class)
public class MsgShopActivityTest {
	@Test
	public void listsTheShopsThatWroteAndRepliesToOne() throws Exception {
		String uid = Users.register("阿明");
		ShopRoutes.shopSays(StandIn.server(), "4", uid, "早茶位已留好");
		// phone_uid names the user whose shop messages are listed.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MsgShopActivity.class)
				.putExtra("phone_uid", uid).putExtra("user_start", true);
		MsgShopActivity a = Robolectric.buildActivity(MsgShopActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// One child row means the single seeded shop message has loaded.
		StandIn.waitFor("the shop messages", () -> list.getChildCount() == 1);
		List<String> texts = Screen.texts(a);
		assertTrue(texts.toString(), texts.contains("顺心茶餐厅") && texts.contains("（早茶位已留好）"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent chatIntent = app.getNextStartedActivity();
		assertEquals("4", chatIntent.getStringExtra("shop_id"));
		ImActivity chat = Robolectric.buildActivity(ImActivity.class, chatIntent).setup().get();
		chat.findViewById(R.id.sendMsg).performClick();
		// An empty message is refused with a toast before anything is sent.
		assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) chat.findViewById(R.id.editMsg)).setText("好的，十点到");
		chat.findViewById(R.id.sendMsg).performClick();
		// Once a message is sent, the chat sets a result intent with reply true.
		assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("reply", false));
		app.getNextStartedService(); // the chat naming its user to the message service
		// The second started service carries the message as JSON, which must contain the typed
		// text.
		assertTrue(app.getNextStartedService().getStringExtra("json").contains("好的，十点到"));
		// Hands the chat's result back to the list screen as onActivityResult would, so the screen
		// must take a reply result without failing.
		shadowOf(a).receiveResult(chatIntent, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
	}

	@Test
	public void asksASignedOutUserToLogIn() throws Exception {
		StandIn.server();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Both screens get the same checks, and no user is registered in this test.
		for (Class<? extends Activity> screen : List.of(MsgShopActivity.class, MyOrderActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertEquals(View.VISIBLE, a.findViewById(R.id.login_status).getVisibility());
			a.findViewById(R.id.login_btn).performClick();
			// The login button must start UserLoginActivity.
			assertEquals(UserLoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void leavesNoOrderNoticeReceiverWhenClosed() throws Exception {
		StandIn.server();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent notice = new Intent("android.intent.action.shop-client-order-notice");
		for (Class<? extends Activity> screen : List.of(MsgShopActivity.class, MyOrderActivity.class)) {
			// Each screen runs its whole lifecycle through to destroy before the check.
			Robolectric.buildActivity(screen).setup().pause().stop().destroy();
			// The simple name labels a failing assertion with the screen that left a receiver for
			// the notice intent.
			assertTrue(screen.getSimpleName(), app.getReceiversForIntent(notice).isEmpty());
		}
	}
}
