package selnotia.koudaits;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * Stores the data in cardInfo, then posts cardInfoRunnable so handling runs on mainHandler's
 * thread.
 */
class CardInfoCallback implements JsonLoadCallback
{
    final DGCUserHomeActivity userHomeActivity;
    
    CardInfoCallback(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }

    @Override
    public void onLoaded(JSONObject data){
        userHomeActivity.cardInfo = data;
        userHomeActivity.mainHandler.post(userHomeActivity.cardInfoRunnable);
    }
}
