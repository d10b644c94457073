/*
 * Opens the address picker and passes the posting screen's query text and GPS latitude and
 * longitude as the extras "address", "gps_lat" and "gps_lng". It uses the dialog enter animation
 * and no exit animation.
 */
package com.almefen.ui;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostedAddressClickListener implements View.OnClickListener {
  PostedAddressClickListener(PostedActivity activity) { this.activity=activity; }
  final PostedActivity activity;
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    intent.setClass(activity,SelectAddressActivity.class);
    intent.putExtra("address",  activity.queryText);
    intent.putExtra("gps_lat",  activity.gpsLat);
    intent.putExtra("gps_lng",  activity.gpsLng);

    activity.startActivity(intent);              
    activity.overridePendingTransition(R.anim.dialog_enter, 0);
  }
}
