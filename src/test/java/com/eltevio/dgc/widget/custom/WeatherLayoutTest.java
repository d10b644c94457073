/*
 * Checks the home weather badge. With an address stored in AppPreferences, the main screen must
 * show the weather of that address's city and hide the loading row, and a second start must show
 * the same weather at once.
 */
package com.eltevio.dgc.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherLayoutTest {
	/** The home page's weather badge shows the weather of the city the stored address names, and keeps it for next time. */
	@Test
	public void homeShowsTheWeatherOfTheCity() throws Exception {
		StandIn.server();
		AppPreferences.getInstance().setAddress("广东省东莞市南城区");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View badge = main.findViewById(R.id.home_weather);
		// The first start fetches the weather from the server, so the test waits for the text to
		// appear.
		StandIn.waitFor("the weather", () -> Screen.texts(main).contains("多云"));
		assertTrue(Screen.texts(main).contains("22"));
		assertEquals(View.GONE, badge.findViewById(R.id.weather_loading_ll).getVisibility());

		// There is no wait here: the second screen must already show 多云 right after setup, which
		// holds only if the first result was kept.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Screen.texts(again).contains("多云"));
	}
}
