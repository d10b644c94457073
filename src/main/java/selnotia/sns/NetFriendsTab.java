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
        // activity.friendAdapter; hidden requests return null.
        if(!visible)return null;
        if( activity.friendAdapter != null)return  activity.friendAdapter;
        return createView();
    }
    
    public View createView(){
        return activity.friendAdapter = UserFriendsListView.create(activity, R.string.sns_net_friends_url);
    }
}
