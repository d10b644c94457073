/*
 * Opens ShopListActivity with the extras a life channel passes and waits for the shop search
 * around a fixed location to fill or empty the list. One test checks the nearest-first order, the
 * address and phone texts, and that a row's phone button starts a dial intent; the other checks
 * the message shown when nothing matches.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {
	@Test
	public void listsTheChannelsShopsNearestFirstAndCallsOne() throws Exception {
		StandIn.server();
		// as DGCPindaoLifePdActivity opens a life channel
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
		it.putExtra("title", "美食");
		it.putExtra("keywords", "美食");
		it.putExtra("pos", 0);
		it.putExtra("logo_id", 0);
		// Longitude and latitude from which the shops' distances are ordered.
		it.putExtra("gps_lng", 113.75);
		it.putExtra("gps_lat", 23.05);
		ShopListActivity a = Robolectric.buildActivity(ShopListActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		StandIn.waitFor("the shops", () -> list.getChildCount() == 2);

		List<String> texts = Screen.texts(a);
		// The nearer shop must be listed above the farther one.
		assertTrue(texts.indexOf("老东莞烧鹅店") < texts.indexOf("顺心茶餐厅"));
		assertTrue(texts.contains("@东莞市莞城区运河东一路18号"));
		assertTrue(texts.contains("电话：076922110001"));

		// The phone button in row 0 must start ACTION_DIAL with a tel: URI built from the same
		// number the row shows, without the label text.
		list.getChildAt(0).findViewById(R.id.take_phone).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:076922110001", dial.getDataString());
	}

	@Test
	public void saysSoWhenNoShopMatches() throws Exception {
		StandIn.server();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class)
				.putExtra("title", "宠物").putExtra("keywords", "宠物").putExtra("gps_lng", 113.75).putExtra("gps_lat", 23.05);
		ShopListActivity a = Robolectric.buildActivity(ShopListActivity.class, it).setup().get();
		// With no match no rows are counted; the test waits for the no-shops message instead.
		StandIn.waitFor("the answer", () -> Screen.texts(a).contains("附近没有找到商家"));
	}
}
