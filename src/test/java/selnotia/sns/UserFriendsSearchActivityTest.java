/*
 * Checks the friend search that starts from UserFriendsActivityGroup. The hub only starts
 * UserFriendsSearchActivity with the typed key, and the test builds that activity from the started
 * intent. Among users whose names contain the key, only a friend of the searcher may be listed,
 * and tapping the result opens that user's home with his uid.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserFriendsSearchActivityTest {
	@Test
	public void searchFromTheHubFindsOnlyMyFriendsByName() throws Exception {
		StandInServer server = StandIn.server();
		// The random suffix keeps the key unique to the names made here, such as 老王12345 and
		// 阿王12345.
		String key = "王" + System.nanoTime() % 100000;
		String a = Users.register("找朋友的");
		String b = Users.register("老" + key);
		Users.register("阿" + key);
		// c is registered last and does the searching; c is related to a (flag 2) and b (flag 1)
		// but not to 阿+key.
		String c = Users.register("小" + key);
		Users.relate(server, c, a, 2);
		Users.relate(server, c, b, 1);

		UserFriendsActivityGroup hub = Robolectric.buildActivity(UserFriendsActivityGroup.class).setup().get();
		((TextView) hub.findViewById(R.id.key)).setText(key);
		hub.findViewById(R.id.search_btn).performClick();
		// The search button starts a new activity and passes the key as the extra "key".
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(key, open.getStringExtra("key"));
		UserFriendsSearchActivity search = Robolectric.buildActivity(UserFriendsSearchActivity.class, open).setup().get();
		StandIn.waitFor("the result", () -> Screen.texts(search).contains("老" + key));
		// 阿+key contains the key but is not c's friend, so it must be absent.
		assertFalse(Screen.texts(search).contains("阿" + key));

		// Position 0 is the single match, b, and its home must open with b's uid.
		search.listView.performItemClick(null, 0, 0);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsUserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(b, home.getStringExtra("uid"));
	}
}
