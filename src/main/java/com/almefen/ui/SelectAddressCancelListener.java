/*
 * Closes the address picker without touching any selection and plays the dialog exit animation as
 * it leaves.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class SelectAddressCancelListener implements View.OnClickListener {
  SelectAddressCancelListener(SelectAddressActivity activity) { this.activity=activity; }
  final SelectAddressActivity activity;
  @Override
  public void onClick(View v) {
    activity.finish();
    activity.overridePendingTransition(0, R.anim.dialog_exit);
  }
}
