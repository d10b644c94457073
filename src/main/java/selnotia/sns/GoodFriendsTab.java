package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.TabVerticalLayout;

class GoodFriendsTab implements TabVerticalLayout.BodyViewProvider{
    final DGCFriendActivity activity;

    GoodFriendsTab(DGCFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(boolean visible) {
        // The view is built lazily on the first visible request and cached in
        // activity.goodFriendsView; a hidden request returns null.
        if(!visible)return null;
        if( activity.goodFriendsView != null)return  activity.goodFriendsView;
        return createView();
    }
    
    public View createView(){
        return activity.goodFriendsView = UserFriendsListView.create(activity, R.string.sns_good_friends_url);
    }
}
