/*
 * Exercises UdpImActivity, the chat with one shop, against the StandIn server and its chat
 * endpoint. With no saved account the screen holds a loginDialog, and logging in through it lets
 * messages be sent. A sent message must reach the server's shop_msgs table, and a reply made
 * through ShopRoutes.shopSays must show in the HTML the WebView last loaded. Closing the screen
 * must end its receiveThread; the second test checks the toasts for sending before login and for a
 * wrong password.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.ShopRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UdpImActivityTest {
	@Test
	public void logsInThenChatsWithAShopOverUdp() throws Exception {
		String phone = Users.newPhone();
		String uid = Users.register(phone, "老陈", "secret1");
		StandInServer server = StandIn.server();
		StandIn.chat();
		UserHomeActivity.logout(new PrefStore(RuntimeEnvironment.getApplication())); // no saved account: the chat asks for one
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UdpImActivity.class).putExtra("shop_id", "2");
		ActivityController<UdpImActivity> screen = Robolectric.buildActivity(UdpImActivity.class, it).setup();
		UdpImActivity a = screen.get();
		AlertDialog login = a.loginDialog;
		((TextView) login.findViewById(R.id.phone)).setText(phone);
		((TextView) login.findViewById(R.id.pwd)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		// A correct login hides the dialog at once, with no wait needed.
		assertFalse(login.isShowing());

		((TextView) a.findViewById(R.id.editMsg)).setText("送两箱水");
		a.findViewById(R.id.sendMsg).performClick();
		StandIn.waitFor("the message at the server", () -> server.store.find("shop_msgs", "msg", "送两箱水") != null);
		((TextView) a.findViewById(R.id.editMsg)).setText("再要");
		ShopRoutes.shopSays(server, "2", uid, "好的，马上送");
		WebView page = (WebView) a.findViewById(R.id.webView);
		// The chat is redrawn through loadDataWithBaseURL, so the last load must hold both the
		// shop's reply and the user's earlier message.
		StandIn.waitFor("the shop's answer", () -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("好的，马上送"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("送两箱水"));
		assertEquals("再要", ((TextView) a.findViewById(R.id.editMsg)).getText().toString()); // the answer leaves what the user is typing

		screen.pause().stop().destroy(); // the closed chat lets go of its socket and receive thread
		// The join is bounded at five seconds so a thread that never ends fails the test instead
		// of hanging it.
		a.receiveThread.join(5000);
		assertFalse(a.receiveThread.isAlive());
	}

	@Test
	public void refusesToSendBeforeLoginAndRefusesAWrongPassword() throws Exception {
		String phone = Users.newPhone();
		Users.register(phone, "老陈", "secret1");
		UserHomeActivity.logout(new PrefStore(RuntimeEnvironment.getApplication()));
		// No shop_id extra here; the refusal happens before any shop is needed.
		UdpImActivity a = Robolectric.buildActivity(UdpImActivity.class).setup().get();
		((TextView) a.findViewById(R.id.editMsg)).setText("在吗");
		a.findViewById(R.id.sendMsg).performClick();
		// Sending before login is refused locally, so the toast is there right after the click.
		assertEquals("尚未登录小秘书帐号，请先登录", ShadowToast.getTextOfLatestToast());

		((TextView) a.loginDialog.findViewById(R.id.phone)).setText(phone);
		((TextView) a.loginDialog.findViewById(R.id.pwd)).setText("wrong12");
		a.loginDialog.findViewById(R.id.login_btn).performClick();
		assertEquals("登录默认用户失败！原因：手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login keeps the dialog open so the user can try again.
		assertTrue(a.loginDialog.isShowing());
	}
}
