/*
 * Drives MyOrderActivity under Robolectric against orders placed on the StandIn server. Each test
 * registers a user, places orders through ShopRoutes and opens the screen with the user_start
 * extra. It then polls with StandIn.waitFor until the background load has filled the list. The
 * tests cover newest-first order with status texts, opening one order's detail and handing its
 * result back, paging past the first 20 rows, a network failure followed by a refresh, and an
 * order saved with a null phone.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.ShopRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
	@Test
	public void listsMyOrdersNewestFirstAndShowsOne() throws Exception {
		String uid = Users.register("小周");
		StandInServer server = StandIn.server();
		String first = ShopRoutes.placeOrder(server, uid, "1", "周先生", "13900001111", "东莞市南城区宏图路1号", "58.5");
		ShopRoutes.placeOrder(server, uid, "2", "周先生", "13900001111", "东莞市南城区宏图路1号", "23");
		// The first order is answered without refusal, so the list must show one confirmed and one
		// still-waiting status text.
		ShopRoutes.answerOrder(server, first, false);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("user_start", true);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Rows appear only after the asynchronous load, so the test polls until both rows are laid
		// out rather than asserting at once.
		StandIn.waitFor("the orders", () -> list.getChildCount() == 2);
		List<String> texts = Screen.texts(a);
		// The later order's shop text must come before the earlier one's, which is the
		// newest-first order; the text list is the failure message so a wrong order can be seen.
		assertTrue(texts.toString(), texts.indexOf("好又多便利店") < texts.indexOf("老东莞烧鹅店"));
		assertTrue(texts.contains("等待商家确认") && texts.contains("商家已确认") && texts.contains("¥58.5"));

		// With newest first, row 1 holds the first order placed, so the detail intent must carry
		// that order's id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent infoIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(first, infoIntent.getStringExtra("order_id"));
		MyOrderInfoActivity info = Robolectric.buildActivity(MyOrderInfoActivity.class, infoIntent).setup().get();
		StandIn.waitFor("the order", () -> Screen.texts(info).contains("商家已确认"));
		assertTrue(Screen.texts(info).contains("周先生  13900001111"));
		// The detail screen sets its result once loaded: reply true and refuse false match the
		// non-refusing answer given above.
		Intent result = shadowOf(info).getResultIntent();
		assertTrue(result.getBooleanExtra("reply", false));
		assertFalse(result.getBooleanExtra("refuse", true));
		// Feeds the detail result back into the list screen's result handling; the test only
		// requires that this does not throw.
		shadowOf(a).receiveResult(infoIntent, Activity.RESULT_OK, result);
	}

	@Test
	public void loadsTheOlderOrdersWhenScrolledToTheEnd() throws Exception {
		String uid = Users.register("老郑");
		// Places 21 orders whose money runs from "1" to "21", so the one with "1" is the oldest.
		for (int i = 1; i <= 21; i++) {
			ShopRoutes.placeOrder(StandIn.server(), uid, "2", "郑先生", "13900004444", "东莞市石龙镇3号", "" + i);
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("user_start", true);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// The first page holds 20 rows, one short of the 21 placed, which leaves exactly one order
		// for the next page.
		StandIn.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// Selecting row 19, the last of the first page, counts as scrolling to the end and must
		// load the remaining order.
		list.setSelection(19);
		StandIn.waitFor("the last order", () -> list.getAdapter().getCount() == 21);
		// Index 20 is the last row in newest-first order, so it must be the oldest order, the one
		// with money "1".
		assertEquals("1", ((OrderItem) list.getAdapter().getItem(20)).money);
	}

	@Test
	public void showsTheFailureAndLoadsOnRetry() throws Exception {
		String uid = Users.register("小吴");
		ShopRoutes.placeOrder(StandIn.server(), uid, "1", "吴先生", "13900005555", "东莞市东城区5号", "12");
		// pointAt returns the previous host, which is kept so it can be restored below; nothing
		// listens on port 1 of the loopback address, so the load fails.
		String host = StandIn.pointAt("127.0.0.1:1"); // the server can't be reached
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("user_start", true);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, it).setup().get();
		StandIn.waitFor("the failure", () -> Screen.texts(a).contains("加载失败：原因：无法联网"));
		StandIn.pointAt(host);
		// Refresh retries the load against the restored host, and the one placed order must then
		// appear.
		a.findViewById(R.id.refresh).performClick();
		ListView list = (ListView) a.findViewById(R.id.list);
		StandIn.waitFor("the order", () -> list.getChildCount() == 1);
	}

	@Test
	public void anOrderWithoutAPhoneLeavesTheOlderOrdersShown() throws Exception {
		String uid = Users.register("小钱");
		StandInServer server = StandIn.server();
		ShopRoutes.placeOrder(server, uid, "1", "钱先生", "13900006666", "东莞市莞城区6号", "10");
		// The middle order has no phone.
		ShopRoutes.placeOrder(server, uid, "1", "钱先生", null, "东莞市莞城区6号", "20");
		ShopRoutes.placeOrder(server, uid, "1", "钱先生", "13900006666", "东莞市莞城区6号", "30");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("user_start", true);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Only the adapter's presence is awaited, so the count below is whatever the finished load
		// produced.
		StandIn.waitFor("the orders", () -> list.getAdapter() != null);
		// Of the three orders only two are listed: the phoneless order is left out, and index 1
		// must still hold the oldest order, the one with money "10".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("10", ((OrderItem) list.getAdapter().getItem(1)).money);
	}
}
