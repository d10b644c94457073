/*
 * Creates two channels, opens DFMHNewPostActivity, and uses its channel field to launch
 * SelectPinDaoActivity for a result. After 徒步群 is clicked in the picker, the picker's result code
 * is fed back, and the post screen must show that name. Sending the post must then store it with
 * the id of 徒步群 as kind_id.
 */
package selnotia.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DFMHNewPostActivityTest {
	/** The channel field opens the channel picker; the post goes to the channel picked there. */
	@Test
	public void postsToTheChannelPickedInThePicker() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小曾");
		String hiking = Forum.createChannel("徒步群", "周末一起徒步，分享徒步路线");
		Forum.createChannel("单车骑友", "约骑行，交流单车装备和路线");
		DFMHNewPostActivity a = Robolectric.buildActivity(DFMHNewPostActivity.class).setup().get();
		// pinDaoList is a static field of SelectPinDaoActivity, and it is checked before the
		// picker exists: it must hold at least the two created channels.
		StandIn.waitFor("my channels", () -> SelectPinDaoActivity.pinDaoList != null && SelectPinDaoActivity.pinDaoList.size() >= 2);
		a.findViewById(R.id.post_chose_channel_et).performClick();
		// The launch Intent is kept and passed to receiveResult below, so the result matches this
		// request.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectPinDaoActivity pick = Robolectric.buildActivity(SelectPinDaoActivity.class, open).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.select_pindao_list);
		StandIn.waitFor("the channels", () -> list.getChildCount() >= 2);
		Screen.clickRow(list, "徒步群");
		// The result data is null, and the name check on the next line shows the choice still
		// arrives with only the picker's result code.
		shadowOf(a).receiveResult(open, shadowOf(pick).getResultCode(), null);
		assertEquals("徒步群", ((EditText) a.findViewById(R.id.post_chose_channel_et)).getText().toString());
		((EditText) a.findViewById(R.id.subject)).setText("银瓶山徒步");
		((EditText) a.findViewById(R.id.text)).setText("这周六去银瓶山，有一起的吗");
		a.findViewById(R.id.new_post_btn).performClick();
		// The screen finishing is taken as the sign that the post was sent.
		StandIn.waitFor("the post", a::isFinishing);
		JSONObject post = server.store.find("posts", "subject", "银瓶山徒步");
		// kind_id must be the id of hiking and not that of the other channel, so the picker's
		// choice set the target.
		assertEquals(hiking, post.getString("kind_id"));
	}
}
