/*
 * Shows the cached weather, if any, and always requests fresh weather for the current location
 * afterwards.
 */
package selnotia.widget;

/**
 * 先显示缓存的天气（有的话），再按当前位置查询新的。
 */
class WeatherCacheCallback implements Runnable {
	final DGCWeatherLayout layout;

	WeatherCacheCallback(DGCWeatherLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// weatherJson stays null when the loader found no cache or failed to parse it. In that
		// case only the request runs.
		if (layout.weatherJson != null)
			layout.onResult(layout.weatherJson);
		layout.getWeather();
	}
}
