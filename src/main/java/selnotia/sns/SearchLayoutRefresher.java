/*
 * Completes a search request on the layout: parse and show the result, clear the loading and
 * unusedFlag flags, hide the loading view, and resize the list.
 */
package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;

class SearchLayoutRefresher implements Runnable{
	
	final UserFriendsSearchLayout layout;
	SearchLayoutRefresher(UserFriendsSearchLayout layout){this.layout=layout;}

	@Override
	public void run() {
		layout.parseResult();
		layout.showResult();
		layout.loading = false;
		layout.loadingView.setVisibility(View.GONE);
		layout.unusedFlag = false;
		
		// The item height resource is in dip and is converted to pixels for ListViewUtil.
		int size =layout.context.getResources().getInteger(R.integer.user_net_friend_item_height); 
		ListViewUtil.setListHeight(layout.listView, DisplayUtil.dipToPx(layout.context, (double)size));		
	
		
	}
	
}
