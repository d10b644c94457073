/*
 * Counts the server's channels flagged tj and expects the tips text of PindaoActivity to state
 * that count. Tapping the tips opens PindaoTjActivity with that many rows, and adding the first
 * row puts its title in the home tiles. PindaoNearbyListActivity and PindaoHotListActivity are
 * then each opened with user_start. The nearby list must be in ascending distance and its first
 * row must open LbbsMainCardListActivity. The hot list must be in descending userNum.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoTjActivityTest {
	/**
	 * My channels tell how many recommended channels I have not joined and open them (one followed there joins
	 * my channels); nearby channels come nearest first, hot ones with most fans first, and a row opens its home.
	 */
	@Test
	public void recommendedNearbyAndHotChannels() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		Users.register("阿雅");
		// For example, with 3 channels flagged tj the expected tips text is 有3个推荐频道，点击查看.
		int tj = (int) server.store.table("channels").stream().filter(c -> c.optBoolean("tj")).count();
		PindaoActivity home = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		String tips = "有" + tj + "个推荐频道，点击查看";
		StandIn.waitFor("the count", () -> home.tipsView != null && tips.equals(home.tipsView.getText().toString()));
		home.tipsView.performClick();
		PindaoTjActivity rec = Robolectric.buildActivity(PindaoTjActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The size must equal tj, one row per flagged channel, and loading must be over before row
		// 0 is used.
		StandIn.waitFor("the recommended", () -> rec.items != null && rec.items.size() == tj && !rec.loading);
		PindaoListItem first = rec.items.get(0);
		rec.adapter.getView(0, null, rec.listView).findViewById(R.id.jia_area).performClick();
		assertTrue(first.added);
		StandIn.waitFor("my channels with it", () -> PindaoActivityTest.tiles(home).contains(first.title));

		PindaoNearbyListActivity near = Robolectric.buildActivity(PindaoNearbyListActivity.class,
				new Intent(app, PindaoNearbyListActivity.class).putExtra("user_start", true)).setup().get();
		StandIn.waitFor("the nearby", () -> near.items != null && !near.loading);
		// Compares neighbours from index 1 on, so ties pass, and a list of zero or one item passes
		// without a comparison.
		for (int i = 1; i < near.items.size(); i++) {
			assertTrue(near.items.get(i - 1).distance <= near.items.get(i).distance);
		}
		// Passing getHeaderViewsCount as the position targets the first data row below any
		// headers, which is why the expected kind_id is the id of items.get(0).
		near.onItemClick(near.listView, null, near.listView.getHeaderViewsCount(), 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsMainCardListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(near.items.get(0).info.id, open.getStringExtra("kind_id"));

		PindaoHotListActivity hot = Robolectric.buildActivity(PindaoHotListActivity.class,
				new Intent(app, PindaoHotListActivity.class).putExtra("user_start", true)).setup().get();
		StandIn.waitFor("the hot", () -> hot.items != null && !hot.loading);
		// The same neighbour check, descending this time, so equal userNum values may sit side by
		// side.
		for (int i = 1; i < hot.items.size(); i++) {
			assertTrue(hot.items.get(i - 1).userNum >= hot.items.get(i).userNum);
		}
	}
}
