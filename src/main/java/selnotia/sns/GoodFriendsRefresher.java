/*
 * Completes a friends-list load on the activity: parse and show the result, hide the loading view,
 * then clear the requesting and paused flags.
 */
package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;

class GoodFriendsRefresher	implements Runnable{
	
	final UserGoodFriendsActivity activity;
	GoodFriendsRefresher( UserGoodFriendsActivity activity){this.activity=activity;}

	@Override
	public void run() {
		activity.parseListResult();
		activity.showListResult();
		activity.loadingView.setVisibility(View.GONE);
		activity.requesting = false;
		activity.paused = false;
		// The row height is an integer resource in dip, converted to pixels before the list is
		// sized.
		ListViewUtil.setListHeight(activity.listView, DisplayUtil.dipToPx(activity.getApplication(), (double)activity.getApplication().getResources().getInteger(R.integer.user_net_friend_item_height)));		
	
		
	}
	
}
