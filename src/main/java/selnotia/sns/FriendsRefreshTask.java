/*
 * Finishes a friends request on the activity's thread of choice: it parses the stored response and
 * refreshes the list. It then hides the loading view and clears the requesting and failed flags.
 * Last, it sets the list height from a per-item height resource converted from dip to pixels.
 */
package selnotia.sns;

import android.content.Context;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;

class FriendsRefreshTask implements Runnable{
	final UserNetFriendsActivity activity;
	
	FriendsRefreshTask(UserNetFriendsActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.parseResponse();
		activity.updateUi();
		activity.loadingView.setVisibility(View.GONE);
		activity.requesting = false;
		activity.loadFailed = false;
		// The item height is read as an integer resource in dip and converted to pixels before
		// ListViewUtil sizes the list.
		ListViewUtil.setListHeight(
				activity.listView,
				DisplayUtil.dipToPx((Context)activity.getApplication(), activity.getApplication().getResources().getInteger(R.integer.user_net_friend_item_height)));
	}
	
}
