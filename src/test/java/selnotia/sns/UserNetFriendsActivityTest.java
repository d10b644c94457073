/*
 * Checks that the friends screen, the net-friends screen and the net-friends screen opened with
 * the "unkown" extra each list only their own kind of contact. User A gets b as a friend (relation
 * 2) and c as a net friend (relation 1). The unrelated user d is registered last, and a message is
 * then sent to A. Each list must show exactly one "UID:" row, the strangers list must show d, and
 * tapping its first row must start a chat with d.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserNetFriendsActivityTest {
	@Test
	public void friendsNetFriendsAndStrangersEachListTheirOwnAndOpenTheChat() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String a = Users.register(phoneA, "我自己", "secret1");
		String b = Users.register("是朋友");
		String c = Users.register("是网友");
		String d = Users.register("陌生的");
		SnsSteps.say(a, "你好，我们不认识");
		Users.login(phoneA, "secret1");
		// The last argument picks the kind of relation: the waits below expect kind 2 on the
		// friends screen and kind 1 on the net-friends screen.
		Users.relate(server, a, b, 2);
		Users.relate(server, a, c, 1);

		UserGoodFriendsActivity good = Robolectric.buildActivity(UserGoodFriendsActivity.class).setup().get();
		StandIn.waitFor("the friends", () -> Screen.texts(good).contains("是朋友"));
		UserNetFriendsActivity net = Robolectric.buildActivity(UserNetFriendsActivity.class).setup().get();
		StandIn.waitFor("the net friends", () -> Screen.texts(net).contains("是网友"));
		// The same activity becomes the strangers list when the boolean extra "unkown" is true.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), UserNetFriendsActivity.class).putExtra("unkown", true);
		UserNetFriendsActivity strangers = Robolectric.buildActivity(UserNetFriendsActivity.class, unknown).setup().get();
		StandIn.waitFor("the strangers", () -> Screen.texts(strangers).contains("陌生的"));
		// Each list must hold exactly one row carrying a "UID:" text, so no contact shows up in
		// two lists.
		for (List<String> texts : List.of(Screen.texts(good), Screen.texts(net), Screen.texts(strangers))) {
			assertEquals(1, texts.stream().filter(t -> t.startsWith("UID:")).count());
		}
		assertTrue(Screen.texts(strangers).contains("UID:" + d));

		// Row 0 of the strangers list is d's, so the started intent must name UserMsgActivity with
		// d's uid.
		strangers.listView.performItemClick(null, 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(d, chat.getStringExtra("uid"));
		// A stranger must not leak into the plain net-friends list.
		assertFalse(Screen.texts(net).contains("陌生的"));
	}
}
