package selnotia.sns;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.TabVerticalLayout;

class NetFriendsTab implements TabVerticalLayout.BodyViewProvider{
    final DGCFriendActivity activity;

    NetFriendsTab(DGCFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(boolean visible) {
        // The view is created once, on the first visible request, and kept in
        // activity.netFriendsView; hidden requests return null.
        if(!visible)return null;
        if( activity.netFriendsView != null)return  activity.netFriendsView;
        return createView();
    }
    
    public View createView(){
        return activity.netFriendsView = UserFriendsListView.create(activity, R.string.sns_net_friends_url);
    }
}
