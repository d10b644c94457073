package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.global.SelnotiaApplication;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyUsersActivityTest {
	/**
	 * Writes longitude, latitude and an address into the application's values; call it before
	 * building an activity so that its request carries this spot.
	 */
	static void at(double lng, double lat) {
		SelnotiaApplication app = (SelnotiaApplication) RuntimeEnvironment.getApplication();
		app.setValue("gps_lng", lng);
		app.setValue("gps_lat", lat);
		app.setValue("loc_addr", "测试路");
	}

	@Test
	public void listsOthersByTheDistanceBetweenTheSentLocations() throws Exception {
		StandInServer server = StandIn.server();
		String name = "近邻" + System.nanoTime() % 100000;
		Users.register(name);
		at(121.500, 31.200);
		DGCNearbyUsersActivity first = Robolectric.buildActivity(DGCNearbyUsersActivity.class).setup().get();
		// requesting turning false marks the end of the first request; the user's own name must
		// not appear among the results.
		StandIn.waitFor("the first look", () -> !first.requesting);
		assertFalse(Screen.texts(first).contains(name));

		String b = Users.register("路过的");
		// Moving 0.0108° north is about 1.2 km, since one degree of latitude is roughly 111 km and
		// 0.0108 × 111 ≈ 1.2.
		at(121.500, 31.2108);
		NearbyUsersActivity bands = Robolectric.buildActivity(NearbyUsersActivity.class).setup().get();
		StandIn.waitFor("the bands", () -> Screen.texts(bands).contains(name));
		// The banded screen groups this distance under the label 离我1km, while the flat list below
		// shows 1.2公里.
		assertTrue(Screen.texts(bands).contains("离我1km"));
		assertEquals(View.GONE, bands.loadingView.getVisibility());
		// a tap on a band's own row, off its grid, opens nobody
		assertNull(Screen.tap(bands.listView, 0));
		DGCNearbyUsersActivity flat = Robolectric.buildActivity(DGCNearbyUsersActivity.class).setup().get();
		StandIn.waitFor("the list", () -> Screen.texts(flat).contains(name));
		assertEquals(View.GONE, flat.loadingView.getVisibility());
		int row = Screen.texts(flat).indexOf(name);
		// The distance text is expected among the three texts that start at the name's row; the
		// failure message prints the whole screen.
		assertTrue(Screen.texts(flat).toString(), Screen.texts(flat).subList(row, row + 3).contains("1.2公里"));
		// The stored latitude must equal the one sent, within 1e-9.
		assertEquals(31.2108, server.store.find("locations", "uid", b).getDouble("gps_lat"), 1e-9);
	}

	@Test
	public void withoutALocationNobodyIsListed() throws Exception {
		StandInServer server = StandIn.server();
		String a = Users.register("没定位的");
		// A 0,0 position counts as no location: the screen shows the error and no row is added to
		// locations.
		at(0, 0);
		DGCNearbyUsersActivity nearby = Robolectric.buildActivity(DGCNearbyUsersActivity.class).setup().get();
		StandIn.waitFor("the answer", () -> !nearby.requesting);
		assertTrue(Screen.texts(nearby).contains("无法获取数据.原因：无法获取您的位置"));
		assertNull(server.store.find("locations", "uid", a));
	}
}
