/*
 * Applies a tapped address to the posting screen and closes the address picker.
 */
package selnotia.fromzjtxpost.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import selnotia.fromzjtxpost.AddressInfo;
import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.adapter.AddressAdapter;
import selnotia.koudaits.R;

class SelectAddressItemClickListener implements AdapterView.OnItemClickListener {
    final SelectAddressActivity activity;
    SelectAddressItemClickListener(SelectAddressActivity a){activity=a;}
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The address comes from the AddressViewHolder kept in the row's tag, not from the adapter
        // position.
        AddressInfo item=((AddressAdapter.AddressViewHolder)arg1.getTag()).address;
        Log.e("locaddress:", item+"");
        // AppCache.currentPostedActivity must already refer to the posting screen; the address is
        // stored under selectAddress in AppCache.addressParams and shown in that screen's
        // locationText.
        final PostedNewActivity thisActivity=AppCache.currentPostedActivity;
        AppCache.addressParams.put("selectAddress", item.address);
        thisActivity.locationText.setText(item.address);
        // Closing uses dialog_exit, matching the dialog_enter played when the picker opened.
        activity.finish();
        activity.overridePendingTransition(0, R.anim.dialog_exit);
    }
}
