/*
 * Places one post's author at a stored location and the asker at a GPS point set on the
 * application, then opens the 附近的话题 screen. It checks the distance of each of the two posts and
 * that clicking a row starts LbbsPostViewActivity with that post's subject.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.global.SelnotiaApplication;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LbsBbsActivityTest {
	/** 附近的话题 lists the posts near the asker, a post sent without a place at its author's last place (the asker's own at
	 * the place he asks from); a row opens the post. */
	@Test
	public void listsNearbyPostsAndOpensOne() throws Exception {
		StandInServer server = StandIn.server();
		String author = Users.register("阿梅");
		String pd = Forum.createChannel("宠物群", "猫猫狗狗的日常，领养和寄养信息");
		String cat = Forum.post(pd, "宠物群", "小猫求领养", "三只小橘猫两个月大，已驱虫");
		// The author's last place; her post, sent without a place, is measured from here.
		server.store.table("locations").add(new JSONObject().put("uid", author).put("gps_lng", 113.88).put("gps_lat", 22.93)
				.put("loc_addr", "松山湖").put("save_time", Store.now()).put("update_time", Store.now()));
		Users.register("小林");
		String mine = Forum.post(pd, "宠物群", "周末遛狗", "周六早上松山湖边遛狗，有人一起吗");
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		// The asker's point is set on the application before the screen asks for nearby posts, and
		// his own post is placed here, so its distance is 0.
		app.setValue("gps_lng", 113.75);
		app.setValue("gps_lat", 23.05);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbsBbsActivity.class).putExtra("user_start", true);
		LbsBbsActivity a = Robolectric.buildActivity(LbsBbsActivity.class, it).setup().get();
		StandIn.waitFor("the posts", () -> a.posts != null && !a.posts.isEmpty() && !a.requesting);
		assertEquals(0, a.posts.get(indexOf(a, mine)).distance, 0);
		int i = indexOf(a, cat);
		// From (113.75, 23.05) to (113.88, 22.93) is about 13 km east-west and 13 km north-south,
		// roughly 19 km in all, which sits inside the 15 to 25 km window.
		assertTrue(a.posts.get(i).distance + " m", a.posts.get(i).distance > 15000 && a.posts.get(i).distance < 25000);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// List positions count the header views, so the post's index is shifted by them.
		a.pullListView.performItemClick(null, a.pullListView.getHeaderViewsCount() + i, 0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("小猫求领养", view.getStringExtra("subject"));
	}

	/**
	 * Has no not-found case; it is only called with ids of posts the screen lists.
	 */
	private static int indexOf(LbsBbsActivity a, String postId) {
		int i = 0;
		while (!a.posts.get(i).postId.equals(postId)) {
			i++;
		}
		return i;
	}
}
