package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.DGCViewActivity;
import selnotia.koudaits.NotifyCenter;
import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DGCFriendActivityTest {
	@Test
	public void hubShowsCountsAndBadgesFromTheServerAndOpensAFriendsChat() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		// The numeric suffix keeps the owner's name from matching another registered user, so the
		// name search in requestFriend reaches this owner.
		String nameA = "主人" + System.nanoTime() % 100000;
		String a = Users.register(phoneA, nameA, "secret1");
		String b = Users.register("老朋友");
		// Flag 2 is counted as 朋友, as the hub's 朋友(1) and 网友(0) below confirm.
		Users.relate(server, a, b, 2);
		SnsSteps.say(a, "在吗");
		Users.register("想加的");
		SnsSteps.requestFriend(nameA);
		// Logging in as the owner last makes every screen below show his side.
		Users.login(phoneA, "secret1");

		DGCViewActivity host = Robolectric.buildActivity(DGCViewActivity.class).setup().get();
		// Waits until NotifyCenter holds a polled status before switching tabs, so the badge
		// checks see the polled counts.
		StandIn.waitFor("the status poll", () -> NotifyCenter.getUserStatus(host) != null);
		// Tab index 2 hosts DGCFriendActivity, as the cast on the next line requires.
		host.getTabHost().setCurrentTab(2);
		DGCFriendActivity hub = (DGCFriendActivity) host.getLocalActivityManager().getCurrentActivity();
		assertTrue(Screen.texts(hub).containsAll(Arrays.asList("好友请求", "最近联系", "朋友(1)", "网友(0)", "陌生人(0)")));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.friend_req_area).getVisibility());
		// The message tab and the 朋友 tab show their badges, while the 网友 tab's stays hidden, which
		// matches the one message and the single flag-2 relation.
		assertEquals(View.VISIBLE, hub.msgTab.findViewById(R.id.news).getVisibility());
		assertEquals(View.VISIBLE, hub.goodFriendTab.findViewById(R.id.news).getVisibility());
		assertEquals(View.GONE, hub.netFriendTab.findViewById(R.id.news).getVisibility());

		// Clicking the 朋友 tab's tips_area loads its list, and the wait ends once the friend's name
		// appears.
		hub.goodFriendTab.findViewById(R.id.tips_area).performClick();
		StandIn.waitFor("the friends", () -> Screen.texts(hub).contains("老朋友"));
		// Position 0 is the only friend, so the chat must open with b's uid.
		hub.goodFriendsView.performItemClick(null, 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b, chat.getStringExtra("uid"));

		UserFriendsViewActivity view = Robolectric.buildActivity(UserFriendsViewActivity.class).setup().get();
		StandIn.waitFor("the other hub's counts", () -> Screen.texts(view).contains("朋友(1)"));
		assertTrue(Screen.texts(view).containsAll(Arrays.asList("好友", "云通讯录", "管理", "网友(0)", "陌生人(0)")));
	}
}
