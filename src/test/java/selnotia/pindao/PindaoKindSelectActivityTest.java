/*
 * Walks from the add cell on the first grid page of PindaoActivity into PindaoKindSelectActivity
 * and through two of its entries. Entry 1 opens PindaoJiaLifeFuncActivity, where following 美食 must
 * mark it followed and reach both the user's pd_lists row on the server and the home tiles. A row
 * click there must start ShopListActivity with the title as keywords. Entry 2 opens
 * PindaoJiaCommFuncActivity, where toggling 附近帖子 removes it from the tiles and a second toggle
 * brings it back.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.basic.ShopListActivity;
import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoKindSelectActivityTest {
	/**
	 * The add cell of my channels opens the kind picker; a life channel followed there joins my channels (synced,
	 * counted on the server) and opens its shops; a function channel is dropped and taken back.
	 */
	@Test
	public void addsLifeAndFunctionChannels() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String uid = Users.register("阿芳");
		PindaoActivity home = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		StandIn.waitFor("the grid", () -> home.grids.size() > 0);
		// The add cell is the first-page entry whose kind is null, and its index in pageItems is
		// used as the grid position, so the two must line up.
		int add = home.pageItems.get(0).indexOf(home.pageItems.get(0).stream().filter(p -> p.kind == null).findFirst().get());
		home.grids.get(0).performItemClick(null, add, add);
		Intent next = shadowOf(app).getNextStartedActivity();
		PindaoKindSelectActivity kinds = Robolectric.buildActivity(PindaoKindSelectActivity.class, next).setup().get();

		// Position 1 of the kind list leads to the life channels and position 2, further down, to
		// the function channels, so the test depends on that order.
		kinds.listView.performItemClick(null, 1, 1);
		PindaoJiaLifeFuncActivity life = Robolectric.buildActivity(PindaoJiaLifeFuncActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StandIn.waitFor("the life channels", () -> life.items != null && life.items.size() > 0);
		PindaoItem food = life.items.stream().filter(i -> i.title.equals("美食")).findFirst().get();
		int pos = life.items.indexOf(food);
		ListView list = life.listView;
		// Clicking jia_area on a freshly drawn row toggles the item's followed flag, which the
		// next assertion reads directly.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.jia_area).performClick();
		assertTrue(food.followed);
		// String.valueOf turns a null find result into "null", so the condition is false rather
		// than throwing until the row exists and contains 美食.
		StandIn.waitFor("the synced list", () -> String.valueOf(server.store.find("pd_lists", "uid", uid)).contains("美食"));
		assertTrue(PindaoActivityTest.tiles(home).contains("美食"));
		// onItemClick is called directly with the same pos used for the toggle, so the row opened
		// is 美食.
		life.onItemClick(list, null, pos, pos);
		Intent shops = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopListActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("美食", shops.getStringExtra("keywords"));

		kinds.listView.performItemClick(null, 2, 2);
		PindaoJiaCommFuncActivity funcs = Robolectric.buildActivity(PindaoJiaCommFuncActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// funcs.items is read with no wait, so the function list must already be filled by the end
		// of setup.
		PindaoItem nearby = funcs.items.stream().filter(i -> i.title.equals("附近帖子")).findFirst().get();
		int n = funcs.items.indexOf(nearby);
		funcs.listView.getAdapter().getView(n, null, funcs.listView).findViewById(R.id.jia_area).performClick();
		// 附近帖子 must start out followed for the first toggle to drop it, and the row is drawn again
		// for the second toggle so the click acts on the current state.
		assertFalse(nearby.followed);
		StandIn.waitFor("the grid without it", () -> !PindaoActivityTest.tiles(home).contains("附近帖子"));
		funcs.listView.getAdapter().getView(n, null, funcs.listView).findViewById(R.id.jia_area).performClick();
		StandIn.waitFor("the grid with it", () -> PindaoActivityTest.tiles(home).contains("附近帖子"));
	}
}
