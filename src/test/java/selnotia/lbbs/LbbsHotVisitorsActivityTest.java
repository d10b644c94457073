package selnotia.lbbs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class LbbsHotVisitorsActivityTest {
	/** 活跃用户: users ranked by what they did, the busier one first, in TOP groups. */
	@Test
	public void ranksUsersByWhatTheyDid() throws Exception {
		StandIn.server();
		Users.register("话痨老张");
		String pd = Forum.createChannel("象棋群", "公园下象棋的棋友交流，残局讨论");
		Forum.post(pd, "象棋群", "今天的残局", "红先胜，这个残局怎么走？");
		Forum.post(pd, "象棋群", "周末比赛", "周末公园象棋比赛，报名找我");
		Users.register("潜水小李");
		Forum.post(pd, "象棋群", "新人报到", "刚学象棋，请多指教各位棋友");

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsHotVisitorsActivity.class).putExtra("user_start", true);
		LbbsHotVisitorsActivity a = Robolectric.buildActivity(LbbsHotVisitorsActivity.class, it).setup().get();
		StandIn.waitFor("the users", () -> a.visitors != null && !a.loading);
		while (a.pageIndex != -2) {
			a.requestVisitors();
			StandIn.waitFor("a page", () -> !a.loading);
		}
		List<String> names = LbbsPostViewActivityTest.names(a.visitors);
		assertTrue(names.toString(), names.indexOf("话痨老张") >= 0 && names.indexOf("话痨老张") < names.indexOf("潜水小李"));
		assertTrue(Screen.texts(a).contains("活跃TOP-10"));
	}
}
