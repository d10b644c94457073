/*
 * Opens the channel picker from the posting screen with the dialog enter animation and no exit
 * animation. The picker's item listener writes the choice back to the shared posting activity.
 */
package com.almefen.ui;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostedPinDaoClickListener implements View.OnClickListener {
  
  
  
  PostedPinDaoClickListener(PostedActivity activity) { this.activity=activity; }
  final PostedActivity activity;
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    intent.setClass(activity, SelectPinDaoActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.dialog_enter, 0);
  }
  
  
}
