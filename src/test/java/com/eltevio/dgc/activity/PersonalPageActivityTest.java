/*
 * Follows a friend's avatar from the chat to PersonalPageActivity. It checks that the page shows
 * his name, UID and post, and that tapping the post opens the post view with its id. b registers
 * and posts before a registers, a message from b is seeded, and the chat is opened on b. The
 * intent the avatar starts is then fed straight into building the page.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalPageActivityTest {
	/** A friend's avatar in the chat opens his page: his name, id and posts; a post opens. */
	@Test
	public void avatarInTheChatOpensThePersonsPageWithHisPosts() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String b = Users.register("老朋友");
		// The post is made between the two registrations, so it is b's and shows up on b's page.
		String post = Forum.post("801", "房产频道", "南城的房价", "最近南城的二手房涨了不少");
		String a = Users.register("阿甲");
		FriendListActivityTest.row(server, "msgs", "msg_id", server.store.nextId("msg"), "from_uid", b, "to_uid", a, "msg", "在吗",
				"xid", "0", "xkind", "", "xlen", 0, "time", 100, "readed", false);
		FriendNewMsgActivity chat = FriendNewMsgActivityTest.open(b, "老朋友");
		StandIn.waitFor("the history", () -> Screen.texts(chat).contains("在吗"));
		// touxiang1 is the friend's avatar, and its click starts the page with his uid in user_id.
		chat.findViewById(R.id.touxiang1).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(b, open.getStringExtra("user_id"));

		PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class, open).setup().get();
		StandIn.waitFor("the person", () -> Screen.texts(page).contains("老朋友"));
		assertTrue(Screen.texts(page).containsAll(Arrays.asList("UID:" + b, "帖子", "南城的房价")));
		// Clicking the title inside per_posts must open LbbsPostViewActivity on the post made
		// above.
		Screen.click(page.findViewById(R.id.per_posts), "南城的房价");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(post, view.getStringExtra("post_id"));
	}
}
