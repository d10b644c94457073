/*
 * Drives ChannelActivity with Robolectric against the server from StandIn.server(). The first test
 * waits for the community and nearby lists to fill. It then picks a logo, fills the create form
 * and checks both the stored channel and the screen that opens. The second test checks that the
 * form refuses too short a name or description. In both tests a user is registered before the
 * activity is built, and the asserts read back what the server's store holds.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.testing.Screen;
import selnotia.testing.Gallery;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
	/** The community and nearby tabs list the server's channels; the create tab makes one, which then opens. */
	@Test
	public void listsChannelsAndCreatesOne() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("阿甲");
		ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		// The id check makes the wait last until the first hot channel is filled in, not just
		// until the adapter has a row.
		StandIn.waitFor("the community", () -> ch.hotAdapter.getCount() > 0 && ch.hotChannels.get(0).getId() != null);
		assertTrue(Screen.texts(ch).containsAll(Arrays.asList("房产频道", "东莞市")));
		ch.findViewById(R.id.inbox_tab3).performClick();
		// nearbyAdapter is tested for null first, so the wait holds until the nearby tab has made
		// one.
		StandIn.waitFor("the nearby channels", () -> ch.nearbyAdapter != null && ch.nearbyAdapter.getCount() > 0);

		// Back on the first tab, where the logo and create button of the form are clicked.
		ch.findViewById(R.id.inbox_tab1).performClick();
		ch.findViewById(R.id.create_pindao_logo).performClick();
		Intent pick = shadowOf(ch).getNextStartedActivityForResult().intent;
		// The picker's own intent is answered with a gallery picture, and this starts the logo
		// upload whose id lands in imageId.
		shadowOf(ch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(Gallery.picture("logo.png"))));
		StandIn.waitFor("the logo upload", () -> ch.imageId != null);
		ch.nameInput.setText("跑步频道");
		ch.descInput.setText("每周末一起去公园晨跑的朋友");
		ch.findViewById(R.id.create_btn).performClick();
		// The toast is the signal that the create call came back, and only after it is the store
		// read.
		StandIn.waitFor("the channel made", () -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject made = server.store.find("channels", "title", "跑步频道");
		assertEquals(uid, made.getString("creator"));
		// The stored img_id must be the id the logo upload gave the activity.
		assertEquals(ch.imageId, made.getString("img_id"));
		// The channel screen is read from the application's shadow, so the start is not looked for
		// on the activity's.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DGCLbbsMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(made.getString("id"), next.getStringExtra("kind_id"));
	}

	/** Too short a name or description is refused on the screen, as the form checks, and nothing is sent. */
	@Test
	public void refusesShortNameOrDescription() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿甲");
		ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		// With a one-character name the form stops at the name check, and the toast names only
		// that rule.
		ch.nameInput.setText("跑");
		ch.findViewById(R.id.create_btn).performClick();
		assertEquals("频道名称（2 个字符以上）", ShadowToast.getTextOfLatestToast());
		ch.nameInput.setText("跑步");
		ch.descInput.setText("太短了");
		ch.findViewById(R.id.create_btn).performClick();
		assertEquals("频道简介（10 个字符以上）", ShadowToast.getTextOfLatestToast());
		// Neither click reached the server, since no channel titled with the two-character name
		// was stored.
		assertNull(server.store.find("channels", "title", "跑步"));
	}
}
