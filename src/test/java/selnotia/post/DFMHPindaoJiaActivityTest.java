/*
 * Follows channel 804 from the first tab of DFMHPindaoJiaActivity, and the first unfollowed
 * channel in DFMHPindaoJiaAttentionActivity. Each title must then join the tiles of
 * PindaoActivity. It then taps the 最新 label and at once 附近, and records the ids shown. These must
 * match the ids after a later single tap on 附近.
 */
package selnotia.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoActivity;
import selnotia.pindao.PindaoActivityTest;
import selnotia.pindao.PindaoItem;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class DFMHPindaoJiaActivityTest {
	/** The channel directory by tab and 关注话说频道 (hot tab): channels followed there join my channels. */
	@Test
	public void followsFromTheDirectoryAndTheHotTab() throws Exception {
		Users.register("阿舟");
		PindaoActivity mine = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		// mine must have loaded before anything is followed, so the later contains checks see the
		// additions.
		StandIn.waitFor("my channels", () -> !PindaoActivityTest.tiles(mine).isEmpty());

		DFMHPindaoJiaActivity dir = Robolectric.buildActivity(DFMHPindaoJiaActivity.class).setup().get();
		StandIn.waitFor("the tabs", () -> dir.tabs != null && dir.tabs.size() == 3);
		DFMHPindaoJiaActivity.TabInfo tj = dir.tabs.get(0);
		PindaoItem car = tj.items.stream().filter(i -> i.info.id.equals("804")).findFirst().get();
		// An adapter over the tab's items with dir.cacher draws the row for 804, so its focus_area
		// can be clicked.
		dir.new PindaoJiaAdapter(dir, tj.items, dir.cacher).getView(tj.items.indexOf(car), null, new ListView(dir))
				.findViewById(R.id.focus_area).performClick();
		dir.onBackPressed();
		StandIn.waitFor("my channels with it", () -> PindaoActivityTest.tiles(mine).contains("汽车频道"));

		DFMHPindaoJiaAttentionActivity hot = Robolectric.buildActivity(DFMHPindaoJiaAttentionActivity.class).setup().get();
		StandIn.waitFor("the hot tab", () -> hot.adapter != null);
		// The first item not yet followed is picked, so the click follows it rather than unfollows
		// it.
		PindaoItem first = hot.items.stream().filter(i -> !i.followed).findFirst().get();
		hot.adapter.getView(hot.items.indexOf(first), null, hot.pullListView).findViewById(R.id.jia_area).performClick();
		assertTrue(first.followed);
		StandIn.waitFor("my channels with it", () -> PindaoActivityTest.tiles(mine).contains(first.title));

		// 最新 tapped, and 附近 before the new list has come: the nearby list shows, as a calm tap on 附近 shows it
		hot.labelViews[2].performClick();
		hot.labelViews[1].performClick();
		StandIn.waitFor("the nearby list", () -> hot.items != null && !hot.requesting);
		List<String> quick = ids(hot);
		hot.labelViews[1].performClick();
		StandIn.waitFor("the nearby list again", () -> hot.items != null && !hot.requesting);
		// Equal id lists, in the same order, show that the quick taps ended on the same list as
		// the single tap.
		assertEquals(ids(hot), quick);
	}

	/**
	 * Maps the current items to their channel ids, in list order.
	 */
	static List<String> ids(DFMHPindaoJiaAttentionActivity a) {
		return a.items.stream().map(i -> i.info.id).collect(Collectors.toList());
	}
}
