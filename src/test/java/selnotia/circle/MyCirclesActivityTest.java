/*
 * Covers the list of a user's circles. An owner with one pending join request sees the circle with
 * a member count and an unread dot. Opening it passes the role flag and pending count and clears
 * the dot. A later load shows a circle created after the first load, and a user with no circles
 * sees the server's reason text.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class MyCirclesActivityTest {
	@Test
	public void listsMyCirclesWithADotForWhatIsNew() throws Exception {
		String phone = Users.newPhone();
		Users.register(phone, "小赵", Circles.PWD);
		Users.saveCard("赵小燕", phone);
		// Passing false leaves the join request pending, so the circle has one member and one
		// request to review.
		String cid = Circles.withMember(phone, "老王", "王家村同学会", "王家村小学同学", false);

		MyCirclesActivity a = Robolectric.buildActivity(MyCirclesActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		StandIn.waitFor("my circles", () -> a.adapter != null && !a.loadingMore);
		// Row 1 holds the circle; building the view here reads its dot before the click.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(Screen.texts(a).contains("王家村同学会"));
		assertTrue(Screen.texts(a).contains("1人"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread).getVisibility());

		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CircleViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cid, next.getStringExtra("cid"));
		assertEquals(0, next.getIntExtra("flag", 2));
		// A check_cnt of 1 is the single pending request.
		assertEquals(1, next.getIntExtra("check_cnt", 0));
		// Rebuilding the row after the click shows the dot has cleared.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.unread).getVisibility());
	}

	@Test
	public void showsACircleCreatedSinceTheListWasLastOpened() throws Exception {
		Users.register("小钱");
		Circles.create("钱家书友会", "每月读一本书");
		// This list is loaded before the second circle exists, so the later screen must load again
		// to show it.
		MyCirclesActivity first = Robolectric.buildActivity(MyCirclesActivity.class).setup().get();
		StandIn.waitFor("my circles", () -> first.adapter != null && !first.loadingMore);
		Circles.create("钱家球友会", "周末打球");

		MyCirclesActivity a = Robolectric.buildActivity(MyCirclesActivity.class).setup().get();
		StandIn.waitFor("my circles", () -> a.response != null && !a.loadingMore);
		assertTrue(Screen.texts(a).toString(), Screen.texts(a).contains("钱家球友会"));
	}

	@Test
	public void saysSoWhenIHaveNoCircles() throws Exception {
		Users.register("小新");
		MyCirclesActivity a = Robolectric.buildActivity(MyCirclesActivity.class).setup().get();
		StandIn.waitFor("my circles", () -> a.response != null && !a.loadingMore);
		// Having no circles comes back as an error with the reason text instead of an empty list.
		assertTrue(Screen.texts(a).toString(), Screen.texts(a).contains("无法获取通讯录列表！原因：您还没有加入任何通讯录"));
	}
}
