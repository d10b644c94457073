/*
 * Walks the grid items of MoreInfoActivity. Position 0 must share through a chooser. Position 3
 * must open feedback as a chat whose message lands in the server's msgs table. Position 4 must
 * offer an update in a dialog titled 发现新版本.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selnotia.koudaits.R;
import selnotia.sns.UserMsgActivity;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {
	@Test
	public void sharesGivesFeedbackAndUpdatesByHand() throws Exception {
		StandInServer server = StandIn.server();
		MoreInfoActivity a = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.more_gridview);

		grid.performItemClick(null, 0, 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so the text is checked on
		// the inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(a.getString(R.string.share_friend_info), send.getStringExtra(Intent.EXTRA_TEXT));

		grid.performItemClick(null, 3, 3);
		Intent feedback = shadowOf(a).getNextStartedActivity();
		assertEquals(UserMsgActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("80006", feedback.getStringExtra("uid"));
		// The user is registered after the grid clicks but before the chat starts, so the chat
		// sends as a signed-in user.
		Users.register("阿伟");
		UserMsgActivity chat = Robolectric.buildActivity(UserMsgActivity.class, feedback).setup().get();
		((TextView) chat.findViewById(R.id.editMsg)).setText("发帖时图片传不上去");
		chat.findViewById(R.id.sendMsg).performClick();
		// The send completes asynchronously, so the test polls the server's store and finds the
		// row by the feedback recipient's uid.
		StandIn.waitFor("the feedback", () -> server.store.find("msgs", "to_uid", "80006") != null);

		grid.performItemClick(null, 4, 4);
		// The update check is asynchronous, so the wait holds until a dialog exists and its title
		// matches.
		StandIn.waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null
				&& "发现新版本".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
	}
}
