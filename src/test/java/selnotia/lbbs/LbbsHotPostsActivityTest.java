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

@RunWith(RobolectricTestRunner.class)
public class LbbsHotPostsActivityTest {
	/** 热门: the posts with more replies come first, through all pages. */
	@Test
	public void listsPostsByTheirReplies() throws Exception {
		StandIn.server();
		Users.register("阿梅");
		String pd = Forum.createChannel("江边夜跑团", "每周三晚上江边夜跑，欢迎加入");
		Forum.post(pd, "江边夜跑团", "夜跑路线", "江边一圈五公里，路灯很亮");
		String shoes = Forum.post(pd, "江边夜跑团", "跑鞋推荐", "新手买什么跑鞋比较好，预算五百");
		String race = Forum.post(pd, "江边夜跑团", "马拉松报名", "东莞马拉松下个月开始报名了");
		LbbsPostViewActivity view = LbbsPostViewActivityTest.open(shoes);
		LbbsPostViewActivityTest.reply(view, "买缓震好的");
		LbbsPostViewActivityTest.reply(view, "去店里试穿");
		LbbsPostViewActivityTest.reply(LbbsPostViewActivityTest.open(race), "一起报名");

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsHotPostsActivity.class).putExtra("user_start", true);
		LbbsHotPostsActivity a = Robolectric.buildActivity(LbbsHotPostsActivity.class, it).setup().get();
		StandIn.waitFor("the posts", () -> a.posts != null && !a.posts.isEmpty() && !a.requesting);
		while (a.pageIndex != -2) {
			a.onLoadMore();
			StandIn.waitFor("a page", () -> !a.requesting);
		}
		List<String> mine = new ArrayList<>();
		for (PostItem p : a.posts) {
			if (p.kindId.equals(pd)) {
				mine.add(p.subject);
			}
		}
		assertEquals(List.of("跑鞋推荐", "马拉松报名", "夜跑路线"), mine);
	}
}
