/*
 * Checks MsgCenterService's polling. Creating the service starts a first poll, which turns a
 * waiting shop message into a notification whose tap opens ImActivity for that shop. Later
 * explicit calls to syncMessages and syncOrders add one notification, for the answered order,
 * which opens MyOrderInfoActivity. A second test finds the service's PeriodicSyncThread among the
 * threads that did not exist before creation, and checks that destroying the service ends that
 * thread within five seconds.
 */
package selnotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import selnotia.basic.ImActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.ShopRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterServiceTest {
	@Test
	public void pollsShopMessagesAndAnsweredOrdersIntoNotifications() throws Exception {
		String uid = Users.register("小林");
		StandInServer server = StandIn.server();
		ShopRoutes.shopSays(server, "3", uid, "明早九点上门");
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		MsgCenterService service = Robolectric.buildService(MsgCenterService.class).create().get();
		// The test takes the writing of last_order_time to PrefStore as the sign that the first
		// poll has finished.
		StandIn.waitFor("the first poll", () -> new PrefStore(app).getValue("last_order_time") != null);
		assertEquals(1, notes.size());
		Notification n = notes.getAllNotifications().get(0);
		assertEquals("来自商家(ID:3)的消息：明早九点上门", shadowOf(n).getContentText());
		Intent chat = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("3", chat.getStringExtra("shop_id"));

		String order = ShopRoutes.placeOrder(server, uid, "1", "林小姐", "13900003333", "东莞市南城区2号", "58");
		ShopRoutes.answerOrder(server, order, false);
		service.syncMessages(); // the ten-minute poll, now
		service.syncOrders();
		assertEquals(2, notes.size()); // the message is not told again
		n = notes.getAllNotifications().get(1);
		assertEquals("林小姐：商家“老东莞烧鹅店”接受了您的￥58订单", shadowOf(n).getContentText());
		assertEquals(order, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("order_id"));
		assertEquals(MyOrderInfoActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void stopsPollingWhenDestroyed() throws Exception {
		StandIn.server();
		// The thread snapshot taken before create lets the filter pick out only the sync thread
		// this service started, not one left by another test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<MsgCenterService> c = Robolectric.buildService(MsgCenterService.class).create();
		Thread poll = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof MsgCenterService.PeriodicSyncThread && !before.contains(t)).findFirst().get();
		c.destroy();
		// join waits at most 5000 ms, so a thread that never stops fails the assertion instead of
		// hanging the run.
		poll.join(5000);
		assertFalse(poll.isAlive());
	}
}
