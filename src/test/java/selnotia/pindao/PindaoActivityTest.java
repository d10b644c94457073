/*
 * Drives the 频道 tab inside HuashuoViewActivity. The first test checks that a new account's channel
 * list is synced to the server, shows a count of others' new posts, and opens a channel from its
 * tile. The second checks that edit mode saves a reorder and a deletion. Tests reach the tab
 * through reopen, read the drawn cells through tiles, move cells with drag, and look channels up
 * by id with find. PindaoPrefs.tjList and LauncherConfig.editMode are static state the tests read.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ljp.laucher.util.DragGrid;
import com.ljp.laucher.util.LauncherConfig;

import selnotia.koudaits.HuashuoViewActivity;
import selnotia.koudaits.R;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoActivityTest {
	/**
	 * A new account's 频道 tab holds the function channels and the recommended ones, synced to the server; a
	 * channel with new posts of others shows how many; its tile opens the channel.
	 */
	@Test
	public void myChannelsAreSyncedShowNewsAndOpen() throws Exception {
		StandInServer server = StandIn.server();
		HuashuoViewActivity host = Robolectric.buildActivity(HuashuoViewActivity.class).setup().get();
		// Advances the main looper's clock by eight seconds so the host's delayed work runs. The
		// recommended list must then hold at least four channels before an account is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		StandIn.waitFor("the recommended channels", () -> PindaoPrefs.tjList != null && PindaoPrefs.tjList.size() >= 4);
		String phone = Users.newPhone();
		String uid = Users.register(phone, "阿梅", "secret1");
		// The tab is shown afresh after registering so it loads the new account's channels.
		PindaoActivity a = reopen(host);
		StandIn.waitFor("the synced list", () -> server.store.find("pd_lists", "uid", uid) != null);
		List<String> tiles = tiles(a);
		assertTrue(tiles.toString(), tiles.containsAll(List.of("话说广场", "最新帖子", "附近帖子", "朋友帖子", "生活频道", "房产频道", "汽车频道")));
		JSONArray synced = server.store.find("pd_lists", "uid", uid).getJSONArray("list");
		// The server's copy holds as many channels as the screen does.
		assertEquals(a.items.size(), synced.length());

		Users.register("阿峰");
		Forum.post("801", "房产频道", "东城新盘开售", "东城新楼盘周末开盘，有兴趣的一起去看看");
		// Another user posts to 801 and the first account signs back in, so the post counts as
		// someone else's new post.
		Users.login(phone, "secret1");
		PindaoActivity b = reopen(host);
		StandIn.waitFor("the news", () -> tiles(b).contains("1新"));

		DragGrid grid = b.grids.get(0);
		// Grid positions are indexes into the first page's items, so the channel's index there is
		// its position.
		int pos = b.pageItems.get(0).indexOf(find(b.items, "801"));
		grid.performItemClick(grid, pos, pos);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DGCLbbsMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("801", open.getStringExtra("kind_id"));
	}

	/** In edit mode (menu 编辑) a channel dragged to the front and another deleted are saved and synced on leaving. */
	@Test
	public void editModeReordersAndRemovesChannels() throws Exception {
		StandInServer server = StandIn.server();
		HuashuoViewActivity host = Robolectric.buildActivity(HuashuoViewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		StandIn.waitFor("the recommended channels", () -> PindaoPrefs.tjList != null && PindaoPrefs.tjList.size() >= 4);
		String uid = Users.register("阿兰");
		PindaoActivity a = reopen(host);
		StandIn.waitFor("the synced list", () -> server.store.find("pd_lists", "uid", uid) != null);
		// The title bar's refresh button opens the popup menu; label4 there switches on edit mode.
		a.titleLayout.getRefreshBtn().performClick();
		a.popupMenu.getContentView().findViewById(R.id.label4).performClick();
		assertTrue(LauncherConfig.editMode);

		// Drags channel 801 to the first cell of the first page.
		drag(a.grids.get(0), a.pageItems.get(0).indexOf(find(a.items, "801")), 0);
		shadowOf(Looper.getMainLooper()).idle();
		DragGrid page2 = a.grids.get(1);
		// Channel 802 sits on the second page, so its cell is taken from the second grid.
		page2.getChildAt(a.pageItems.get(1).indexOf(find(a.items, "802"))).findViewById(R.id.del).performClick();
		a.onBackPressed();
		// Leaving edit mode asks for confirmation, and the positive button saves the edited list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LauncherConfig.editMode);
		// ver reaching 2 on the server's row shows that the edited list has arrived.
		StandIn.waitFor("the saved list", () -> server.store.find("pd_lists", "uid", uid).optInt("ver") == 2);
		JSONArray synced = server.store.find("pd_lists", "uid", uid).getJSONArray("list");
		assertEquals("801", synced.getJSONObject(0).getString("id"));
		assertEquals(a.items.size(), synced.length());
		assertEquals(null, find(a.items, "802"));
		// The name 婚嫁频道 no longer appears in the synced list either.
		assertFalse(synced.toString().contains("婚嫁频道"));
	}

	/** A long press on a cell, then a move to another cell and a release there, as the drag grid takes them. */
	static void drag(DragGrid g, int from, int to) {
		View src = g.getChildAt(from);
		View dst = g.getChildAt(to);
		// The down event gives the grid the touch point; the long press, called directly, then
		// starts the drag. The move and up events land five pixels inside the target cell's corner
		// and drop the cell there.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, src.getLeft() + 5, src.getTop() + 5, 0));
		g.getOnItemLongClickListener().onItemLongClick(g, src, from, from);
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dst.getLeft() + 5, dst.getTop() + 5, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dst.getLeft() + 5, dst.getTop() + 5, 0));
	}

	/** Tab 频道 shown afresh, as after visiting another tab. */
	static PindaoActivity reopen(HuashuoViewActivity host) throws Exception {
		// Switching to tab 3 and back to 0 makes the host show the 频道 tab anew.
		host.getTabHost().setCurrentTab(3);
		host.getTabHost().setCurrentTab(0);
		StandIn.waitFor("the channels tab", () -> host.getLocalActivityManager().getCurrentActivity() instanceof PindaoActivity);
		PindaoActivity a = (PindaoActivity) host.getLocalActivityManager().getCurrentActivity();
		// The grids are built after the activity appears, so callers wait for at least one.
		StandIn.waitFor("the grid", () -> a.grids.size() > 0);
		return a;
	}

	/** The texts of the grid's cells, as its adapters draw them. */
	public static List<String> tiles(PindaoActivity a) {
		List<String> out = new ArrayList<>();
		for (DragGrid g : a.grids) {
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				// Cells come from the adapter, not from the grid's children, so every item on each
				// page is read.
				View cell = g.getAdapter().getView(i, null, g);
				for (int id : new int[] {R.id.title, R.id.news_num}) {
					TextView t = cell.findViewById(id);
					// Only visible, non-empty title and news-count texts are kept, so a channel
					// with no news adds just its title.
					if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
						out.add(t.getText().toString());
					}
				}
			}
		}
		return out;
	}

	/**
	 * Returns null when no channel has the id; the edit test uses this to show 802 is gone.
	 */
	static PindaoInfo2 find(List<PindaoInfo2> items, String id) {
		for (PindaoInfo2 p : items) {
			if (id.equals(p.id)) {
				return p;
			}
		}
		return null;
	}
}
