/*
 * Checks the 管理 tab of UserFriendsViewActivity for a user with one pending request. It waits for
 * the status to be stored, then expects the request badge to show. It clicks each of six labelled
 * entries, expects the matching activity to be started, builds that activity and requires it not
 * to finish at once. Once the loop has opened the request list, the badge must be hidden.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.circle.CircleCreatorActivity;
import selnotia.circle.CircleListActivity;
import selnotia.circle.MyCardActivity;
import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class UserFriendsMoreActivityTest {
	@SuppressWarnings("unchecked")
	@Test
	public void manageTabShowsTheRequestBadgeAndOpensEachEntry() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phoneA = Users.newPhone();
		String name = "管理者" + System.nanoTime() % 100000;
		Users.register(phoneA, name, "secret1");
		Users.register("请求者");
		// The request comes from 请求者, the user registered last, and gives the 管理 tab its badge.
		SnsSteps.requestFriend(name);
		Users.login(phoneA, "secret1");

		UserFriendsViewActivity view = Robolectric.buildActivity(UserFriendsViewActivity.class).setup().get();
		// Waits until user_status is saved in PrefStore before opening 管理, so that req_news
		// reflects the pending request.
		StandIn.waitFor("the status", () -> new selnotia.store.PrefStore(app).getValue("user_status") != null);
		Screen.click(view.getWindow().getDecorView(), "管理");
		Activity more = view.getLocalActivityManager().getCurrentActivity();
		assertEquals(UserFriendsMoreActivity.class, more.getClass());
		assertEquals(View.VISIBLE, more.findViewById(R.id.req_news).getVisibility());

		// Each pair joins a visible label to the activity that its click must start; the label
		// also serves as the failure message.
		Object[][] entries = {{"我的名片", MyCardActivity.class}, {"好友请求", UserFriendReqListActivity.class},
				{"添加好友", UserListActivity.class}, {"附近的人", NearbyUsersActivity.class},
				{"创建云通讯录", CircleCreatorActivity.class}, {"加入云通讯录", CircleListActivity.class}};
		for (Object[] e : entries) {
			Screen.click(more.getWindow().getDecorView(), (String) e[0]);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals((String) e[0], ((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			// Each started intent is built and set up as a real activity; the cast from Object is
			// unchecked, which is why the warning is suppressed.
			Activity opened = Robolectric.buildActivity((Class<? extends Activity>) e[1], next).setup().get();
			assertFalse((String) e[0], opened.isFinishing());
		}
		// The loop opened 好友请求, after which the badge is expected to be gone.
		assertEquals(View.GONE, more.findViewById(R.id.req_news).getVisibility());
	}
}
