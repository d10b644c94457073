/*
 * Covers PindaoHuashuoCreatorActivity from two sides. One test creates a channel and checks that
 * PindaoActivity's grid lists it first, and that the server store records the user as its creator
 * and as a fan. The other checks two refusals. A one-character name gets an alert on the screen
 * and nothing is stored. An existing name gets the server's reason shown in ret_info.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoHuashuoCreatorActivityTest {
	/** A created channel opens (its home) and comes first in my channels, which sync it: its creator is its first fan. */
	@Test
	public void createsAChannelFirstInMyChannels() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("阿伟");
		PindaoActivity home = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		StandIn.waitFor("the grid", () -> home.grids.size() > 0);
		String id = Forum.createChannel("摄影爱好者", "分享本地拍摄地点和摄影作品的频道");
		// The wait is on home.items of the PindaoActivity built before the channel existed, so the
		// list must refresh without the screen being rebuilt.
		StandIn.waitFor("the new channel first", () -> id.equals(home.items.get(0).id));
		assertEquals("摄影爱好者", PindaoActivityTest.tiles(home).get(0));
		// The fan entry is keyed by the uid from Users.register, so membership is a has check on
		// the channel's fans object.
		StandIn.waitFor("its first fan", () -> server.store.find("channels", "id", id).optJSONObject("fans").has(uid));
		assertEquals(uid, server.store.find("channels", "id", id).optString("creator"));
	}

	/** A one-letter name is refused on the screen, as the code checks; a taken one by the server, with its reason. */
	@Test
	public void refusesAShortOrTakenName() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿伟");
		PindaoHuashuoCreatorActivity a = Forum.creator();
		((TextView) a.findViewById(R.id.name)).setText("猫");
		((TextView) a.findViewById(R.id.desc)).setText("喜欢猫的朋友来这里晒猫聊猫");
		a.findViewById(R.id.create).performClick();
		// Idling the main looper runs the posted work, so the alert dialog exists before its
		// message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("错误的名称，须为2个字以上", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(a.isFinishing());
		// find yields null when no row matches, which shows the refused name never reached the
		// store.
		assertEquals(null, server.store.find("channels", "title", "猫"));

		((TextView) a.findViewById(R.id.name)).setText("房产频道");
		// Only the name changes to 房产频道 and the description typed above is kept, so this attempt
		// passes the local check, and the refusal arrives later in ret_info rather than as an
		// alert.
		a.findViewById(R.id.create).performClick();
		TextView result = a.findViewById(R.id.ret_info);
		StandIn.waitFor("the refusal", () -> result.getText().length() > 0);
		assertEquals("创建失败！原因:频道名称已存在", result.getText().toString());
	}
}
