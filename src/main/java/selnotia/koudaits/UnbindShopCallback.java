package selnotia.koudaits;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * Stores the data in unbindResult, then posts unbindResultRunnable so handling runs on mainHandler's
 * thread.
 */
class UnbindShopCallback implements JsonLoadCallback
{
    final DGCUserHomeActivity userHomeActivity;
    
    UnbindShopCallback(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }
    
    @Override
    public void onLoaded(JSONObject data) {
	userHomeActivity.unbindResult = data;
	userHomeActivity.mainHandler.post(userHomeActivity.unbindResultRunnable);
    }
}
