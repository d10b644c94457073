/*
 * Weather tile that inflates its own layout and fills it first from a cached weather json loaded
 * through AsyncJsonTask, then from HttpRequester replies. onParse reads city, condition and both
 * temperatures from "weatherinfo" into fields, and stores a fresh reply under "weather_cache_key".
 * onResult then writes those fields into the title, info and icon views. getWeather reads location
 * values from the application and schedules a query runnable ten seconds later on the requester's
 * handler.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.Logger;

import org.json.JSONObject;

/**
 * 
 * 实现一个类似Button的图示
 *
 */
public class DGCWeatherLayout extends RelativeLayout 
	implements HttpRequester.RequestListener {

	public static String logTag = "DGCWeatherLayout-TAG";

	Context context = null;
	View iconView;
	TextView titleView;
	String pendingCity = null;
	TextView infoView = null;
	HttpRequester weatherFetcher = null;
	
	/**
	 * Parallel to weatherIcons: both arrays have 32 entries, and the name at index i maps to the
	 * drawable at the same index.
	 */
	String[] weatherNames = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨并伴有冰雹", "雨加雪", 
			"小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪",
			"大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小雨-中雨", "中雨-大雨", "大雨-暴雨", "暴雨-大暴雨",
			"大暴雨-特大暴雨", "小雪-中雪", "中雪-大雪", "大雪-暴雪", "浮尘", "扬沙", "强沙尘暴"};
	int[] weatherIcons = {R.drawable.weather01, R.drawable.weather02, R.drawable.weather03, R.drawable.weather04, 
			R.drawable.weather05, R.drawable.weather06, R.drawable.weather07, R.drawable.weather08, 
			R.drawable.weather09, R.drawable.weather10, R.drawable.weather11, R.drawable.weather12, 
			R.drawable.weather13, R.drawable.weather14, R.drawable.weather15, R.drawable.weather16, 
			R.drawable.weather17, R.drawable.weather18, R.drawable.weather19, R.drawable.weather20, 
			R.drawable.weather21, R.drawable.weather22, R.drawable.weather23, R.drawable.weather24, 
			R.drawable.weather25, R.drawable.weather26, R.drawable.weather27, R.drawable.weather28,
			R.drawable.weather29, R.drawable.weather30, R.drawable.weather31, R.drawable.weather32};

	JSONObject weatherJson = null;
	String weatherSummary = "未知天气,正在重新查询!";
	String cityText = "";
	String tempText = "";
	int iconRes = 0;

	Double gpsLng, gpsLat;
	String locAddr;


	public DGCWeatherLayout(Context ctx) {
		super(ctx);
		init(ctx);
	}

	public DGCWeatherLayout(Context ctx, AttributeSet as) {
		super(ctx, as);
		init(ctx);
	}

	public DGCWeatherLayout(Context ctx, AttributeSet as, int defaultStyle) {
		super(ctx, as, defaultStyle);
		init(ctx);
	}

	void init(Context context) {
		this.context = context;

		// Attaching the layout to this view lets findViewById reach its children right after.
		LayoutInflater
				.from(context)
				.inflate(R.layout.dgc_weather, this, true);

		iconView = (ImageView)findViewById(R.id.img);
		titleView = (TextView)findViewById(R.id.title);
		infoView = (TextView)findViewById(R.id.info);
		titleView.setText("查询中");

		weatherFetcher = new HttpRequester(context);
		weatherFetcher.setListener(this);

		Logger.log(logTag, "get weather-info init()");

		setOnClickListener(new WeatherClickListener(this, context));

		loadCachedWeather();
	}

	void getWeather() {
		SelnotiaApplication app = 
			(SelnotiaApplication)context.getApplicationContext();
		
		// A stored value of another type makes a cast throw, and location then falls back to 0.0,
		// 0.0 and an empty address.
		try {
			gpsLng = (Double)app.getValue("gps_lng");
			gpsLat = (Double)app.getValue("gps_lat");
			locAddr = (String)app.getValue("loc_addr");
		} catch (Exception e) {
			gpsLng = 0.0;
			gpsLat = 0.0;
			locAddr = "";
			Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}

		// The runnable is posted to the requester's handler, so it runs on that handler's thread
		// 10000 ms after this call.
		weatherFetcher.handler.postDelayed(new WeatherQueryRunnable(this), 10000L);
	}

	void loadCachedWeather() {
		new AsyncJsonTask(
			new WeatherCacheLoader(this), new WeatherCacheCallback(this)).execute(new String[0]);
	}

	@Override
	public void onRequestStart() {
	}

	/**
	 * Example: "多云" is index 1, so the result is R.drawable.weather02. An unknown name returns 0,
	 * and a name past the icon array returns -1. onResult skips both, since it needs a
	 * positive id.
	 */
	int iconForWeather(String condition) {
		int i;

		for(i = 0; i < weatherNames.length; i++) {
			if(weatherNames[i].equals(condition)) {
				return i < weatherIcons.length ? weatherIcons[i] : -1;
			}
		}

		return 0;
	}
	
	@Override
	public boolean onParse(JSONObject json) {
		Logger.log(logTag, "get weather-info:" + json);
		if(json != null) {
			try {
				if(json.getBoolean("ret")) {
					JSONObject info = json.getJSONObject("weatherinfo");
					// Any missing key throws and ends the try, and fields assigned before that
					// point keep their new values.
					weatherSummary = 
							info.getString("city") + info.getString("weather") + " " + 
							info.getString("temp1") + "~" + info.getString("temp2");

					cityText = info.getString("city");
					tempText = 
							info.getString("temp1") + "~" + info.getString("temp2");

					iconRes = iconForWeather(info.getString("weather"));

					// A reply that already carries "cached" is not written again. A fresh reply is
					// tagged before toString, so the stored copy carries the flag.
					if(!json.has("cached")) {
						json.put("cached", true);
						if(weatherFetcher.getStore().put(
								"weather_cache_key", json.toString(), "")){
							Log.d(logTag, "weather json cached!");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		try {
			// Shows the fields onParse filled for this reply. If onParse threw part-way, some of
			// them may still hold older values. The icon is set only for a positive resource id.
			if(json != null && json.getBoolean("ret")) {
				titleView.setText(cityText + "");
				infoView.setText(tempText);
				if(iconRes > 0)
					iconView.setBackgroundResource(iconRes);
			} else {
				infoView.setText("查询失败.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
