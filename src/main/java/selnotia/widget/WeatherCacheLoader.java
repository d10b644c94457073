/*
 * Reads the cached weather string from the fetcher's store and parses it into weatherJson through
 * onParse.
 */
package selnotia.widget;

import org.json.JSONObject;

/**
 * 后台读出上次缓存的天气并解析。
 */
class WeatherCacheLoader implements Runnable {
	final DGCWeatherLayout layout;

	WeatherCacheLoader(DGCWeatherLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		String cached = layout.weatherFetcher.getStore().getValue("weather_cache_key");
		// No cached value leaves weatherJson untouched.
		if (cached == null)
			return;
		try {
			layout.weatherJson = new JSONObject(cached);
			layout.onParse(layout.weatherJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
