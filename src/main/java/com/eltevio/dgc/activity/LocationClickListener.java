/*
 * Copies the last saved position from the app preferences into the channel screen's longitude,
 * latitude and address fields, and shows the address as the channel location.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.util.prefs.AppPreferences;

/**
 * 用记下的当前位置作频道的位置
 */
class LocationClickListener implements View.OnClickListener {
    final ChannelActivity activity;

    LocationClickListener(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppPreferences prefs = AppPreferences.getInstance();
        // Both coordinates must be present; if either is null, the fields stay as they were and
        // only a notice is shown.
        if (prefs.getLongitude() == null || prefs.getLatitude() == null) {
            activity.locationText.setText("还没有定位信息");
            return;
        }
        activity.longitude = Double.parseDouble(prefs.getLongitude());
        activity.latitude = Double.parseDouble(prefs.getLatitude());
        activity.locationAddr = prefs.getAddress();
        activity.locationText.setText("" + activity.locationAddr);
    }
}
