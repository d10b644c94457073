package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.TabVerticalLayout;

class UnknownFriendsTab implements TabVerticalLayout.BodyViewProvider{
    final DGCFriendActivity activity;

    UnknownFriendsTab(DGCFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(boolean visible) {
        // The view is created only when the tab is visible, then reused from
        // activity.unknownFriendsView; hidden requests return null.
        if(!visible)return null;
        if( activity.unknownFriendsView != null)return  activity.unknownFriendsView;
        return createView();
    }
    
    public View createView(){
        return activity.unknownFriendsView = UserFriendsListView.create(activity, R.string.sns_unkown_friends_url);
    }
}
