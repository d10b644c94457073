/*
 * Supplies the unknown-friends tab body for a TabVerticalLayout, creating its UserFriendsListView
 * on first demand and keeping it in the group's unknownFriendsView so later calls reuse it.
 */
package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.TabVerticalLayout;

class UnknownFriendsTabFactory implements TabVerticalLayout.BodyViewProvider{


	final UserFriendsActivityGroup activityGroup;
	UnknownFriendsTabFactory(UserFriendsActivityGroup group){activityGroup=group;}
	
	@Override
	public View getView(boolean loadIfNull){
		// With loadIfNull false the result is null even when the view already exists.
		return (!loadIfNull)?null:(activityGroup.unknownFriendsView!=null)?activityGroup.unknownFriendsView:createUnknownFriendsView();
	}
	
	public View createUnknownFriendsView(){
		activityGroup.unknownFriendsView = UserFriendsListView.create(activityGroup,R.string.sns_unkown_friends_url);
		return activityGroup.unknownFriendsView;
	}
	
}
