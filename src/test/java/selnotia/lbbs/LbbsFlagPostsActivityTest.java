package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsFlagPostsActivityTest {
	/** 精彩活动 lists only the posts the server's editors flagged as activities (128). */
	@Test
	public void listsOnlyThePostsFlaggedForItsTitle() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿梅");
		String pd = Forum.createChannel("亲子活动群", "周末亲子活动报名和分享，欢迎家长");
		String picnic = Forum.post(pd, "亲子活动群", "周六亲子野餐", "周六上午植物园草坪，自带野餐垫");
		Forum.post(pd, "亲子活动群", "绘本推荐", "三岁宝宝适合看什么绘本？");
		server.store.find("posts", "post_id", picnic).put("flag", 128);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsFlagPostsActivity.class).putExtra("user_start", true)
				.putExtra("title_pos", 0);
		LbbsFlagPostsActivity a = Robolectric.buildActivity(LbbsFlagPostsActivity.class, it).setup().get();
		StandIn.waitFor("the posts", () -> a.postList != null && !a.postList.isEmpty() && !a.loadingPosts);
		List<String> subjects = new ArrayList<>();
		for (PostItem p : a.postList) {
			assertEquals(128, p.flag & 128);
			subjects.add(p.subject);
		}
		assertTrue(subjects.contains("周六亲子野餐"));
		assertTrue(Screen.texts(a).contains("精彩活动"));
	}
}
