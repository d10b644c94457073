/*
 * Tests linking a channel found by search as a sub-channel of a channel home, then unlinking it.
 * The home's add button starts the add screen. The test links that screen's single search result
 * and feeds the finished screen's result back into the home by hand through onActivityResult. A
 * long press on the first grid cell, then confirming the dialog, unlinks the channel again. Each
 * step waits on fields of the home or the add screen, because the server calls complete
 * asynchronously.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class LbbsNetPdAddActivityTest {
	/** The manager links a channel found by search as a sub-channel: the home shows it; a long press unlinks it. */
	@Test
	public void linksAndUnlinksASubChannel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Users.register("书店老板");
		String sub = Forum.createChannel("二手教材", "转让和求购二手教材、考试资料");
		String id = Forum.createChannel("旧书交换", "交换和转让家里的旧书");
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "旧书交换");
		LbbsMainCardListActivity home = (LbbsMainCardListActivity) host.getLocalActivityManager().getCurrentActivity();
		// The test waits for canManage before pressing the add button, so the manager's rights are
		// loaded first.
		StandIn.waitFor("the home", () -> home.canManage);
		home.findViewById(R.id.add_net_pd).performClick();
		// Robolectric records the started intent instead of running the activity, so the add
		// screen is built from the captured intent.
		Intent addIntent = shadowOf(app).getNextStartedActivity();
		LbbsNetPdAddActivity add = Robolectric.buildActivity(LbbsNetPdAddActivity.class, addIntent).setup().get();
		StandIn.waitFor("the first list", () -> !add.requesting);
		((TextView) add.findViewById(R.id.key)).setText("二手教材");
		add.findViewById(R.id.search_btn).performClick();
		StandIn.waitFor("the search", () -> add.items != null && add.items.size() == 1);
		// The search returns exactly one channel; linking it finishes the add screen.
		add.onJiaClick(add.items.get(0));
		StandIn.waitFor("the link", add::isFinishing);
		// The finished screen's result code and intent are handed to the home by hand, with 100 as
		// the request code.
		home.onActivityResult(100, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		StandIn.waitFor("the sub-channel on the home", () -> home.kindItems.size() == 1);
		assertEquals(sub, home.kindItems.get(0).id);

		// Position 0 is the one linked channel; the long press opens a dialog, and its OK button
		// confirms the unlink.
		home.pdGridView.getOnItemLongClickListener().onItemLongClick(home.pdGridView, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the home without it", () -> home.kindItems.isEmpty());
	}
}
