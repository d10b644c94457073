/*
 * Has two users visit the owner's home, moves the first visit back to yesterday, signs the owner
 * in, and opens his 更多访客 list. It checks that the list holds two day groups, the latest day first,
 * each led by that day's visitor.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsUserHomeVisitorsActivityTest {
	/** The owner's 更多访客 lists who visited his home, grouped by day, latest first. */
	@Test
	public void listsTheVisitorsOfOnesHomeByDay() throws Exception {
		StandInServer server = StandIn.server();
		String phone = Users.newPhone();
		String owner = Users.register(phone, "老陈", "secret1");
		String early = Users.register("阿强");
		// Each open records a visit by the user registered just before it, so the first visit
		// comes from the second user and the later one from the third.
		LbbsUserHomeActivityTest.open(owner, "老陈");
		Users.register("小吴");
		LbbsUserHomeActivityTest.open(owner, "老陈");
		// 阿强's visit was yesterday
		server.store.find("home_visits", "vuid", early).put("save_time", TimeUtil.todayStart().getTimeInMillis() / 1000 - 12 * 3600);

		// The owner signs in again so the home he opens is his own and offers visitor_more.
		Users.login(phone, "secret1");
		LbbsUserHomeActivity home = LbbsUserHomeActivityTest.open(owner, "老陈");
		home.findViewById(R.id.visitor_more).performClick();
		LbbsUserHomeVisitorsActivity visitors = LbbsUserPostsActivityTest.started(LbbsUserHomeVisitorsActivity.class);
		// The test waits for pageNum to reach -2 before it reads the groups.
		StandIn.waitFor("the visitors", () -> visitors.pageNum == -2);
		assertEquals(2, visitors.groups.size());
		assertEquals("小吴", visitors.groups.get(0).visitors.get(0).name);
		assertEquals("阿强", visitors.groups.get(1).visitors.get(0).name);
		List<String> texts = Screen.texts(visitors);
		assertTrue(texts.toString(), texts.contains("今天") && texts.contains("昨天") && texts.contains("阿强"));
	}
}
