package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsEditActivityTest {
	/**
	 * The creator edits the channel from its home (name, description, flags), the home shows the new name, the
	 * info screen the new description; 推荐 makes it a recommended channel.
	 */
	@Test
	public void theCreatorEditsAndRecommendsTheChannel() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		Users.register("教练");
		String id = Forum.createChannel("健身打卡", "每天健身打卡，互相监督坚持锻炼");
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "健身打卡");
		LbbsMainCardListActivity home = (LbbsMainCardListActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the home", () -> home.canManage);
		home.findViewById(R.id.op).performClick();
		Intent editIntent = shadowOf(app).getNextStartedActivity();
		LbbsEditActivity edit = Robolectric.buildActivity(LbbsEditActivity.class, editIntent).setup().get();
		TextView name = edit.findViewById(R.id.name);
		StandIn.waitFor("the channel's info", () -> name.getText().toString().equals("健身打卡"));
		name.setText("健身打卡群");
		((TextView) edit.findViewById(R.id.desc)).setText("每天健身打卡，周末约跑，互相监督坚持锻炼");
		((CheckBox) edit.findViewById(R.id.nm_status)).setChecked(true);
		edit.findViewById(R.id.edit).performClick();
		StandIn.waitFor("the saved edit", edit::isFinishing);
		home.onActivityResult(2, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("健身打卡群", ((TextView) home.findViewById(R.id.name)).getText().toString());
		JSONObject c = server.store.find("channels", "id", id);
		assertEquals(1, c.optInt("k_status"));

		home.findViewById(R.id.desc).performClick();
		LbbsViewActivity view = Robolectric.buildActivity(LbbsViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView desc = view.findViewById(R.id.desc);
		StandIn.waitFor("the info", () -> desc.getText().toString().equals("每天健身打卡，周末约跑，互相监督坚持锻炼"));
		assertTrue(((CheckBox) view.findViewById(R.id.nm_status)).isChecked());

		LbbsEditActivity again = Robolectric.buildActivity(LbbsEditActivity.class, editIntent).setup().get();
		again.findViewById(R.id.tj_btn).performClick();
		StandIn.waitFor("the recommendation", () -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(c.optBoolean("tj"));
	}
}
