/*
 * Handles the weather request's reply and hides the loading view on both success and failure. On
 * success it parses the body with Gson. If the result holds a temperature, it saves the raw JSON
 * under "weather" in the layout's preferences and then shows it.
 */
package com.eltevio.dgc.widget.custom;

import com.eltevio.dgc.entity.api.WeatherInfoApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

/**
 * 天气应答：有天气时显示并存起来，下次先显示存的
 */
class WeatherResponseCallback extends CachedRequest<String> {
    final WeatherLayout layout;

    WeatherResponseCallback(WeatherLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        layout.loadingLayout.setVisibility(WeatherLayout.GONE);
        try {
            WeatherInfoApi api = new Gson().fromJson(response.body, WeatherInfoApi.class);
            // This check stops an empty or partial reply from overwriting the last saved weather.
            if (api != null && api.getWeatherinfo() != null && api.getWeatherinfo().getTemp1() != null) {
                layout.preferences.edit().putString("weather", response.body).commit();
                layout.setWeatherInfo(api);
            }
        } catch (Exception e) {
            Logger.error("weather:" + response.body, e);
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        layout.loadingLayout.setVisibility(WeatherLayout.GONE);
    }
}
