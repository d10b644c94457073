/*
 * A Runnable that calls WeatherLayout.getWeatherInfoFromNet when it runs, so the fetch can be
 * handed to anything that runs Runnables.
 */
package com.eltevio.dgc.widget.custom;

/**
 * 延时后从网络取天气
 */
class WeatherFetchRunnable implements Runnable {
    final WeatherLayout layout;

    WeatherFetchRunnable(WeatherLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.getWeatherInfoFromNet();
    }
}
