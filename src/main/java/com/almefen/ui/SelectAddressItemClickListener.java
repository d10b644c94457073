/*
 * On a row tap, reads the AddressItem from the holder that AddressListAdapter put in the row's
 * tag. It stores the item's name as the selected address, shows that name on the posting screen
 * and closes the picker.
 */
package com.almefen.ui;

import android.view.View;
import android.widget.AdapterView;

import selnotia.koudaits.R;

class SelectAddressItemClickListener implements AdapterView.OnItemClickListener {
  SelectAddressItemClickListener(SelectAddressActivity activity) { this.activity=activity; }
  final SelectAddressActivity activity;
  @Override
  public void onItemClick(AdapterView<?> parent, View v,
      int position, long id) {
    // The tag must be the holder set in getView; a row from any other adapter would fail this
    // cast.
    AddressListAdapter.AddressViewHolder holder = (AddressListAdapter.AddressViewHolder)v.getTag();
    AddressItem item = holder.addressItem;
    
    // Kept under "selectAddress" so the list ticks it next time.
    AppGlobal.selectState.put("selectAddress", item.name);
    AppGlobal.postedActivity.addressView.setText(item.name);
    
    activity.finish();
    activity.overridePendingTransition(0, R.anim.dialog_exit);
  }

}
