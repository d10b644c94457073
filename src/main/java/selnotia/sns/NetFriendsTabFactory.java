/*
 * Supplies the net-friends tab body for a TabVerticalLayout, creating its UserFriendsListView on
 * first demand and keeping it in the group's netFriendsView so later calls reuse it.
 */
package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.TabVerticalLayout;

class NetFriendsTabFactory implements TabVerticalLayout.BodyViewProvider{

	final UserFriendsActivityGroup activityGroup;
	NetFriendsTabFactory(UserFriendsActivityGroup group){activityGroup=group;}
	
	@Override
	public View getView(boolean loadIfNull){
		// With loadIfNull false the result is null even when the view already exists.
		return (!loadIfNull)?null:(activityGroup.netFriendsView!=null)?activityGroup.netFriendsView:createNetFriendsView();
	}
	
	public View createNetFriendsView(){
		activityGroup.netFriendsView = UserFriendsListView.create(activityGroup,R.string.sns_net_friends_url);
		return activityGroup.netFriendsView;
	}
	
}
