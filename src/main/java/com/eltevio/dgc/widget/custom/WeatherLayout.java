/*
 * A weather widget that shows an icon, a temperature and a description, filling them first from
 * cached JSON and then scheduling a network fetch. Construction inflates the layout, shows the
 * loading view, hides the info view, reads the "weather" entry of the private "weather_info"
 * preferences, and posts a WeatherFetchRunnable three seconds later. getWeatherInfoFromNet and
 * setWeatherInfo are package-private rather than private, so same-package classes such as that
 * runnable and WeatherResponseCallback can reach them. Display goes through setWeatherInfo, which
 * maps the description text to a drawable through two parallel arrays.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.api.WeatherInfoApi;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import selnotia.koudaits.R;

/**
 * 天气预报小工具
 */
public class WeatherLayout extends RelativeLayout {

    private Context context;
    private View rootView;
    RelativeLayout loadingLayout;
    private RelativeLayout infoLayout;
    private ImageView weatherIcon;
    private TextView tempText, descText;

    /**
     * Index i here pairs with index i in weatherIcons, so both arrays hold 32 entries. For example
     * "晴" at 0 maps to weather1, and "小雨" at 7 maps to weather8.
     */
    private String[] weatherNames = new String[]{
            "晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨并伴有冰雹", "雨加雪", "小雨", "中雨", "大雨",
            "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴",
            "小雨-中雨", "中雨-大雨", "大雨-暴雨", "暴雨-大暴雨", "大暴雨-特大暴雨", "小雪-中雪", "中雪-大雪",
            "大雪-暴雪", "浮尘", "扬沙", "强沙尘暴"
    };

    /**
     * Reordering either array without the other changes which icon each description shows.
     */
    private int[] weatherIcons = new int[]{
            R.drawable.weather1, R.drawable.weather2,
            R.drawable.weather3, R.drawable.weather4, R.drawable.weather5,
            R.drawable.weather6, R.drawable.weather7, R.drawable.weather8,
            R.drawable.weather9, R.drawable.weather10, R.drawable.weather11,
            R.drawable.weather12, R.drawable.weather13, R.drawable.weather14,
            R.drawable.weather15, R.drawable.weather16, R.drawable.weather17,
            R.drawable.weather18, R.drawable.weather19, R.drawable.weather20,
            R.drawable.weather21, R.drawable.weather22, R.drawable.weather23,
            R.drawable.weather24, R.drawable.weather25, R.drawable.weather26,
            R.drawable.weather27, R.drawable.weather28, R.drawable.weather29,
            R.drawable.weather30, R.drawable.weather31, R.drawable.weather32
    };

    /**
     * Delegates with null attrs, so every constructor ends in initView.
     */
    public WeatherLayout(Context context) {
        this(context, null);
    }

    public WeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Assigned in initView before getWeatherInfoFromSP reads it.
     */
    SharedPreferences preferences;

    /**
     * The steps run in order: preferences and all child views are bound before
     * getWeatherInfoFromSP, because it may call setWeatherInfo right away.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        this.context = context;
        preferences = this.context.getSharedPreferences("weather_info", Context.MODE_PRIVATE);
        // Inflating with a null parent ignores the root element's layout_ attributes. addView then
        // gives the root the default wrap-content params.
        rootView = LayoutInflater.from(context).inflate(R.layout.weather_layout, null);
        addView(rootView);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.weather_loading_ll);
        // Loading shows and info stays hidden until setWeatherInfo makes info visible.
        loadingLayout.setVisibility(VISIBLE);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.weather_info_ll);
        infoLayout.setVisibility(GONE);
        weatherIcon = (ImageView) rootView.findViewById(R.id.weather_ico_iv);
        tempText = (TextView) rootView.findViewById(R.id.weather_temp_tv);
        descText = (TextView) rootView.findViewById(R.id.weather_desc_tv);
        getWeatherInfoFromSP();
    }

    /**
     * Created at field init, so it is bound to the Looper of the thread that builds the view, and
     * the delayed runnable runs there.
     */
    private Handler handler = new Handler();

    /**
     * 从sp中获取天气信息
     */
    private void getWeatherInfoFromSP() {
        // isEmpty treats both the null default and "" as no cache, so parsing is skipped.
        String value = preferences.getString("weather", null);
        if (!TextUtils.isEmpty(value)) {
            setWeatherInfo(new Gson().fromJson(value, WeatherInfoApi.class));
        }
        // Scheduled whether or not cached data was shown, so a fresh fetch always follows
        // construction.
        handler.postDelayed(new WeatherFetchRunnable(this), 3000);
    }

    /**
     * 从网络获取天气
     */
    final void getWeatherInfoFromNet() {
        String gps_lng = AppPreferences.getInstance().getLongitude();
        String gps_lat = AppPreferences.getInstance().getLatitude();
        String gps_addr = AppPreferences.getInstance().getAddress();
        HttpClient httpClient = new HttpClient();
        RequestParams requestParams = new RequestParams();
        // Arguments go in name, value pairs. The stored coordinates and address are sent as they
        // are.
        requestParams.addParams("app_kind", context.getString(R.string.ibg_kind), "gps_lng", gps_lng,
                "gps_lat", gps_lat, "addr", gps_addr);
        String url = ImageUrlBuilder.buildUrl(context, R.string.dgc_weather2_url);
        // Each call builds a new client and hands the callback this view.
        httpClient.send(HttpRequest.HttpMethod.POST, url, requestParams, new WeatherResponseCallback(this));
    }

    /**
     * Requires getWeatherinfo() and getTemp1() to be non-null, or this throws before any view
     * changes.
     */
    final void setWeatherInfo(WeatherInfoApi weatherInfoAPI) {
        String weather = weatherInfoAPI.getWeatherinfo().getWeather();
        weatherIcon.setBackgroundDrawable(context.getResources().getDrawable(getWeatherIcon(weather)));
        String temp = weatherInfoAPI.getWeatherinfo().getTemp1();
        // Text is cut at the first ℃. For example "18℃~25℃" becomes "18", and a value without ℃ is
        // kept whole.
        int index = temp.indexOf("℃");
        if (index != -1) {
            temp = temp.substring(0, index);
        }
        tempText.setText("" + temp);
        descText.setText("" + weather);
        // Only the info view is shown here. The loading view's visibility is left as it is.
        infoLayout.setVisibility(VISIBLE);
    }

    /**
     * Linear search by exact string match. A non-match, including null, returns weatherIcons[2]
     * (weather3), because every mismatching step sets that fallback and only a match breaks out.
     */
    private int getWeatherIcon(final String info) {
        int iconId = -1;
        for (int i = 0; i < weatherNames.length; i++) {
            if (weatherNames[i].equals(info)) {
                if (i < weatherIcons.length) {
                    iconId = weatherIcons[i];
                } else {
                    iconId = -1;
                }
                break;
            } else {
                iconId = weatherIcons[2];
            }
        }
        return iconId;
    }
}
