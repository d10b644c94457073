package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserMsgListviewTest {
	@Test
	public void recentConversationsListTheLatestFirstWithUnreadMarksAndOpenTheChat() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String a = Users.register(phoneA, "收信人", "secret1");
		Users.register("先来的");
		SnsSteps.say(a, "先来的话");
		String c = Users.register("后来的");
		SnsSteps.say(a, "后来的话");
		// A logs in only after both messages exist, so the hub starts as the recipient with two
		// unread messages waiting.
		Users.login(phoneA, "secret1");

		UserFriendsActivityGroup hub = Robolectric.buildActivity(UserFriendsActivityGroup.class).setup().get();
		// The badge is awaited before the tab is switched, so the tab click happens once the
		// unread count has loaded.
		StandIn.waitFor("the unread badge", () -> hub.recentTab.findViewById(R.id.news).getVisibility() == View.VISIBLE);
		hub.recentTab.findViewById(R.id.tips_area).performClick();
		UserMsgListview recent = (UserMsgListview) hub.recentView;
		StandIn.waitFor("the conversations", () -> Screen.texts(hub).contains("先来的话"));
		List<String> texts = Screen.texts(hub);
		// Newest first: the later message's text sits above the earlier one in layout order.
		assertTrue(texts.indexOf("后来的话") < texts.indexOf("先来的话"));
		assertEquals(View.VISIBLE, recent.getChildAt(0).findViewById(R.id.unread).getVisibility());

		// Position 0 is the newest conversation, so the chat it starts must carry c's uid, c being
		// the later sender.
		recent.performItemClick(null, 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c, open.getStringExtra("uid"));
		UserMsgActivity chat = Robolectric.buildActivity(UserMsgActivity.class, open).setup().get();
		StandIn.waitFor("the chat", () -> chat.messageList != null);
		// Opening one chat marks only that conversation's message read; the other sender's message
		// stays unread.
		assertTrue(server.store.find("msgs", "msg", "后来的话").getBoolean("readed"));
		assertTrue(!server.store.find("msgs", "msg", "先来的话").getBoolean("readed"));
	}
}
