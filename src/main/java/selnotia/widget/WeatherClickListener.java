/*
 * Handles a tap on the weather block. It toasts the layout's weatherSummary and then requests the
 * weather again.
 */
package selnotia.widget;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 点天气块：提示完整的天气信息，并重新查询。
 */
class WeatherClickListener implements View.OnClickListener {
	final DGCWeatherLayout layout;
	final Context context;

	WeatherClickListener(DGCWeatherLayout layout, Context context) {
		this.layout = layout;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(context, layout.weatherSummary, Toast.LENGTH_SHORT).show();
		// The toast shows the old summary. The refreshed data arrives later through the fetcher.
		layout.getWeather();
	}
}
