/*
 * Checks that PortalManager turns portal texts of the form 【kind】name#id into click handlers that
 * start the mapped screen. tap builds a throwaway TextView, runs the parsed listener's onClick,
 * and reads the next started activity from the application shadow.
 */
package selnotia.imgtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.WhiteActivity;
import selnotia.koudaits.HuashuoMainActivity;
import selnotia.koudaits.HuashuoMainPageActivity;
import selnotia.koudaits.HuashuoShequnMainActivity;
import selnotia.lbbs.LbbsUserPostsActivity;
import selnotia.pindao.PindaoTjActivity;

@RunWith(RobolectricTestRunner.class)
public class PortalPagesTest {

	/** Taps a portal text on a screen; returns the screen it started, or null. */
	static Intent tap(Activity on, String cs) {
		TextView tv = new TextView(on);
		PortalManager.instance.parse(tv, cs).onClick(tv);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap sees only
		// its own start, and null when nothing started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Page, community and common-function portals open the screens the code maps their ids to. */
	@Test
	public void eachPortalOpensItsScreen() {
		Activity on = Robolectric.buildActivity(WhiteActivity.class).setup().get();
		PortalManager.init(on);
		// Every id in InnerPage's tables must give an intent that the package manager can resolve
		// to a declared activity.
		for (int i = 0; i < InnerPage.pageClasses.length; i++) {
			Intent in = tap(on, "【页面】" + InnerPage.pageNames[i] + "#" + InnerPage.pageIds[i]);
			assertNotNull(InnerPage.pageNames[i], on.getPackageManager().resolveActivity(in, 0));
		}
		assertEquals(HuashuoMainActivity.class.getName(), tap(on, "【页面】推荐关注#137").getComponent().getClassName());
		assertEquals(WhiteActivity.class.getName(), tap(on, "【页面】首页#107").getComponent().getClassName());
		// For id 117 the name part holds a prefix, a display name and a uid separated by dots; the
		// test expects 阿明 as name and 100001 as uid.
		Intent his = tap(on, "【页面】p.阿明.100001#117");
		assertEquals(LbbsUserPostsActivity.class.getName(), his.getComponent().getClassName());
		assertEquals("100001", his.getStringExtra("uid"));
		assertEquals("阿明", his.getStringExtra("name"));
		assertEquals("false", tap(on, "【页面】推荐频道#165").getStringExtra("loc"));
		assertEquals(PindaoTjActivity.class.getName(), tap(on, "【页面】推荐频道#165").getComponent().getClassName());
		// An unknown page id starts nothing and shows a toast instead.
		assertEquals(null, tap(on, "【页面】未知#200"));
		assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());

		Intent group = tap(on, "【社群】口袋同城.koudaits#0");
		assertEquals(HuashuoShequnMainActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("koudaits", group.getStringExtra("app_kind"));
		assertEquals("口袋同城", group.getStringExtra("name"));
		assertEquals(HuashuoMainPageActivity.class.getName(), tap(on, "【常用功能】话说广场#4").getComponent().getClassName());
	}
}
