package selnotia.lbbs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsFriendsPostsActivityTest {
	/** 朋友圈 lists the posts of one's friends and net friends only. */
	@Test
	public void listsOnlyTheFriendsPosts() throws Exception {
		StandInServer server = StandIn.server();
		String friend = Users.register("阿梅");
		String pd = Forum.createChannel("月读书友会", "每月读一本书，线下交流读后感");
		Forum.post(pd, "月读书友会", "本月书单", "这个月读《平凡的世界》，月底交流");
		Users.register("路人甲");
		Forum.post(pd, "月读书友会", "二手书转让", "十几本小说便宜转让，东城自取");
		String me = Users.register("小吴");
		Users.relate(server, me, friend, 1);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsFriendsPostsActivity.class).putExtra("user_start", true);
		LbbsFriendsPostsActivity a = Robolectric.buildActivity(LbbsFriendsPostsActivity.class, it).setup().get();
		StandIn.waitFor("the posts", () -> a.postAdapter != null && !a.isLoading);
		List<String> subjects = new ArrayList<>();
		for (PostItem p : a.postList) {
			subjects.add(p.subject);
		}
		assertEquals(List.of("本月书单"), subjects);
	}
}
