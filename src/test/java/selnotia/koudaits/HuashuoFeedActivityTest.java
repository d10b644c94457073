/*
 * Tests HuashuoFeedActivity's three feed tabs, each an embedded activity told its kind by the int
 * extra k. tab clicks a title in the tab view and returns the local manager's current activity.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.sns.UserFeedsActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class HuashuoFeedActivityTest {

	static Activity tab(HuashuoFeedActivity a, String title) throws Exception {
		Screen.click(a.findViewById(R.id.tab), title);
		return a.getLocalActivityManager().getCurrentActivity();
	}

	/** The 动态 tab holds @我, 朋友们 and 所有动态; a news notification opens it on 朋友们. */
	@Test
	public void threeTabsShowTheFeedsOfTheirKind() throws Exception {
		StandIn.server();
		Users.register("动态达人");
		Forum.createChannel("插花小组", "喜欢插花的朋友分享作品和花材");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HuashuoFeedActivity.class).putExtra("user_start", false);
		HuashuoFeedActivity a = Robolectric.buildActivity(HuashuoFeedActivity.class, in).setup().get();
		// Started with user_start false, the screen opens on a tab with k 4; 所有动态 has k 1 and 朋友们
		// has k 2.
		assertEquals(4, a.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("k", 0));
		Activity all = tab(a, "所有动态");
		assertTrue(all instanceof UserFeedsActivity);
		assertEquals(1, all.getIntent().getIntExtra("k", 0));
		// The channel created before the screen opened shows in 所有动态 as a creation entry.
		StandIn.waitFor("the feeds", () -> Screen.texts(a).contains("创建了频道：插花小组"));
		assertEquals(2, tab(a, "朋友们").getIntent().getIntExtra("k", 0));
		// After a tab switch rootView still holds a single child, so the previous tab's content is
		// replaced, not stacked.
		assertEquals(1, a.rootView.getChildCount());

		// tab_ntf true, as a news notification sends it, opens the screen straight on the k 2 tab.
		HuashuoFeedActivity ntf = Robolectric.buildActivity(HuashuoFeedActivity.class, in.putExtra("tab_ntf", true)).setup().get();
		assertEquals(2, ntf.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("k", 0));
	}
}
