/*
 * Weather reply wrapper; getWeatherinfo returns null when the reply has no weatherinfo object.
 */
package com.eltevio.dgc.entity.api;

/**
 * 天气的应答：weatherinfo 里有天气文字和温度
 */
public class WeatherInfoApi {
    WeatherInfo weatherinfo;

    public WeatherInfo getWeatherinfo() {
        return weatherinfo;
    }

    /**
     * Being static, this nested class can be created on its own with no outer WeatherInfoApi
     * instance, which field-based parsers need. weather and temp1 are both Strings.
     */
    public static class WeatherInfo {
        String weather;
        String temp1;

        public String getWeather() {
            return weather;
        }

        public String getTemp1() {
            return temp1;
        }
    }
}
