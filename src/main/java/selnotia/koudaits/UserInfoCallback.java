package selnotia.koudaits;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * Stores the data in userInfoResult, then posts userInfoRunnable so handling runs on mainHandler's
 * thread.
 */
class UserInfoCallback implements JsonLoadCallback
{
    final DGCUserHomeActivity userHomeActivity;
    
    UserInfoCallback(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }

    @Override
    public void onLoaded(JSONObject data){
        userHomeActivity.userInfoResult = data;
        userHomeActivity.mainHandler.post(userHomeActivity.userInfoRunnable);
    }
}
