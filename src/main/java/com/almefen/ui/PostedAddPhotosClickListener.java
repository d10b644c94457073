/*
 * Closes the posting screen's photo popup if it is showing and clears the reference. It then opens
 * the add-photos screen with the dialog enter animation and no exit animation.
 */
package com.almefen.ui;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostedAddPhotosClickListener implements View.OnClickListener {
  PostedAddPhotosClickListener(PostedActivity activity) { this.activity=activity; }
  final PostedActivity activity;
  @Override
  public void onClick(View v) {
      
    if (activity.popupWindow!=null && activity.popupWindow.isShowing()) {
      activity.popupWindow.dismiss();
      // Nulling the field means a later showing check sees no popup rather than a dismissed one.
      activity.popupWindow=null;
    } 
    
    Intent intent = new Intent();
    intent.setClass(activity,AddPhotosActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.dialog_enter,0);
  }
}
