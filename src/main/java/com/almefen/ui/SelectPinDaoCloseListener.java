/*
 * Closes the channel picker with the dialog exit animation; initViews attaches it to the outer
 * layout.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class SelectPinDaoCloseListener implements View.OnClickListener {
  SelectPinDaoCloseListener(SelectPinDaoActivity activity) { this.activity=activity; }
  final SelectPinDaoActivity activity;
  @Override
  public void onClick(View v) {
    activity.finish();
    activity.overridePendingTransition(0, R.anim.dialog_exit);
  }
}
