package selnotia.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import selnotia.basic.ImActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsShopHomeActivity;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.ChatPorts;
import standin.ShopRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelnotiaMsgServiceTest {
	@Test
	public void chatsWithAShopOverTcpAndHearsOfAnsweredOrders() throws Exception {
		String uid = Users.register("阿芳");
		StandInServer server = StandIn.server();
		ChatPorts chat = StandIn.chat();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent home = new Intent(RuntimeEnvironment.getApplication(), LbbsShopHomeActivity.class).putExtra("shop_id", "1");
		Robolectric.buildActivity(LbbsShopHomeActivity.class, home).setup().get().findViewById(R.id.im_btn).performClick();
		ImActivity im = Robolectric.buildActivity(ImActivity.class, app.getNextStartedActivity()).setup().get();
		ServiceController<SelnotiaMsgService> service =
				Robolectric.buildService(SelnotiaMsgService.class, app.getNextStartedService()).create().startCommand(0, 1);
		StandIn.waitFor("the keepalive naming the user", () -> chat.knows(uid));

		((TextView) im.findViewById(R.id.editMsg)).setText("有烧鹅吗");
		im.findViewById(R.id.sendMsg).performClick();
		// The send button issues a new start intent, which is replayed on the same controller with
		// start id 2. The same service instance therefore sends the message.
		service.withIntent(app.getNextStartedService()).startCommand(0, 2);
		StandIn.waitFor("the message at the server", () -> server.store.find("shop_msgs", "msg", "有烧鹅吗") != null);

		ShopRoutes.shopSays(server, "1", uid, "有的，二十分钟送到");
		WebView page = (WebView) im.findViewById(R.id.webView);
		// The chat is rendered through loadDataWithBaseURL, so the last loaded HTML is where the
		// shop's reply must show.
		StandIn.waitFor("the shop's answer in the chat", () -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("有的，二十分钟送到"));
		// The same page still holds the user's own message, so the page is redrawn with the whole
		// conversation rather than the newest line only.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("有烧鹅吗"));

		String order = ShopRoutes.placeOrder(server, uid, "1", "阿芳", "13900002222", "东莞市东城区1号", "35");
		// The notice must carry the buyer name and the ￥35 amount given to placeOrder.
		ShopRoutes.answerOrder(server, order, true);
		ShadowNotificationManager notes = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		StandIn.waitFor("the order notice", () -> notes.size() > 0);
		Notification n = notes.getAllNotifications().get(0);
		assertEquals("阿芳：商家“老东莞烧鹅店”拒绝了您的￥35订单", shadowOf(n).getContentText());
		// The notification's content intent is read through its saved intent, so tapping the
		// notice opens MyOrderInfoActivity for exactly this order id.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyOrderInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(order, open.getStringExtra("order_id"));
	}
}
