/*
 * Sends the app kind, GPS longitude and latitude, and address to the weather URL through the
 * layout's fetcher.
 */
package selnotia.widget;

import selnotia.koudaits.R;

/**
 * 按当前位置向 dgc_weather2_url 查询天气。
 */
class WeatherQueryRunnable implements Runnable {
	final DGCWeatherLayout layout;

	WeatherQueryRunnable(DGCWeatherLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// Each value is turned into text by string concatenation before being sent as a name/value
		// pair.
		layout.weatherFetcher.request(R.string.dgc_weather2_url,
				"app_kind", layout.context.getString(R.string.ibg_kind),
				"gps_lng", "" + layout.gpsLng, "gps_lat", "" + layout.gpsLat, "addr", "" + layout.locAddr);
	}
}
