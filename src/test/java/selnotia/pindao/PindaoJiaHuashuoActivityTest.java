package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoJiaHuashuoActivityTest {
	/**
	 * 关注话说频道: a channel followed from the new list joins my channels and its fans; found by search, it is left. A label
	 * tapped while another's list is still coming shows its own list.
	 */
	@Test
	public void followsFromTheListsAndUnfollowsFromSearch() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("书友甲");
		String id = Forum.createChannel("青灯夜读会", "每月共读一本书，线下分享读书心得");
		String uid = Users.register("书友乙");
		PindaoActivity home = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		StandIn.waitFor("the grid", () -> home.grids.size() > 0);
		PindaoJiaHuashuoActivity jia = Robolectric.buildActivity(PindaoJiaHuashuoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PindaoJiaHuashuoActivity.class)).setup().get();
		StandIn.waitFor("the hot list", () -> jia.items != null && !jia.loading);
		jia.labelViews[2].performClick();
		StandIn.waitFor("the new list", () -> jia.items != null && !jia.loading);
		PindaoItem book = find(jia, id);
		// a row reused for a channel without a logo (img_id "0" leaves it null) shows no logo, not the one it showed before
		View row = jia.adapter.getView(jia.items.indexOf(book), null, jia.listView);
		PindaoItem bare = jia.items.get(jia.items.indexOf(book) == 0 ? 1 : 0);
		bare.logo = null;
		jia.adapter.getView(jia.items.indexOf(bare), row, jia.listView);
		assertNull(row.findViewById(R.id.logo).getBackground());
		toggle(jia, book);
		assertTrue(book.followed);
		StandIn.waitFor("my channels with it", () -> PindaoActivityTest.tiles(home).contains("青灯夜读会"));
		StandIn.waitFor("its new fan", () -> server.store.find("channels", "id", id).optJSONObject("fans").has(uid));

		jia.keyInput.setText("青灯夜读");
		jia.searchBtn.performClick();
		StandIn.waitFor("the search", () -> jia.items != null && !jia.loading);
		assertEquals(1, jia.items.size());
		book = find(jia, id);
		assertTrue(book.followed);
		toggle(jia, book);
		StandIn.waitFor("my channels without it", () -> !PindaoActivityTest.tiles(home).contains("青灯夜读会"));
		StandIn.waitFor("a fan less", () -> !server.store.find("channels", "id", id).optJSONObject("fans").has(uid));

		// 最新 tapped, and 附近 before the new list has come: the nearby list shows
		jia.labelViews[2].performClick();
		jia.labelViews[1].performClick();
		StandIn.waitFor("the nearby list", () -> jia.items != null && !jia.loading);
		assertTrue(find(jia, "801").showDistance);
		assertEquals(null, find(jia, id));

		// a search with nothing typed only shows the hint: a refresh after it reloads the nearby list
		jia.keyInput.setText("");
		jia.searchBtn.performClick();
		jia.titleLayout.getRefreshBtn().performClick();
		StandIn.waitFor("the nearby list again", () -> jia.items != null && !jia.loading);
		assertEquals(View.VISIBLE, jia.labelsLayout.getVisibility());
		assertTrue(find(jia, "801").showDistance);
	}

	static PindaoItem find(PindaoJiaHuashuoActivity jia, String id) {
		return jia.items.stream().filter(i -> i.info.id.equals(id)).findFirst().orElse(null);
	}

	static void toggle(PindaoJiaHuashuoActivity jia, PindaoItem item) {
		int pos = jia.items.indexOf(item);
		jia.adapter.getView(pos, null, jia.listView).findViewById(R.id.jia_area).performClick();
	}
}
