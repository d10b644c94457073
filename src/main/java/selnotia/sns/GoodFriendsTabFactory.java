/*
 * Supplies the good-friends tab body for a TabVerticalLayout, creating its UserFriendsListView on
 * first demand and keeping it in the group's goodFriendsView so later calls reuse it.
 */
package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.TabVerticalLayout;

class GoodFriendsTabFactory implements TabVerticalLayout.BodyViewProvider{
	
	final UserFriendsActivityGroup activityGroup;
	GoodFriendsTabFactory(UserFriendsActivityGroup group){activityGroup=group;}
	
	@Override
	public View getView(boolean loadIfNull){
		// With loadIfNull false the result is null even when the view already exists.
		return (!loadIfNull)?null:(activityGroup.goodFriendsView!=null)?activityGroup.goodFriendsView:createGoodFriendsView();
	}

	public View createGoodFriendsView(){
		activityGroup.goodFriendsView = UserFriendsListView.create(activityGroup,R.string.sns_good_friends_url);
		return activityGroup.goodFriendsView;
	}
	
}
