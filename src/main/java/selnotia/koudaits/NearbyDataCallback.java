package selnotia.koudaits;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * Receives the nearby circle list (JSONObject) and posts the list update
 */
class NearbyDataCallback implements JsonLoadCallback {
    final HuashuoShequnNearbyActivity activity;

    NearbyDataCallback(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onLoaded(final JSONObject json) {
            // Stored on the activity, then handled by loadRunnable on the activity's handler, not the
            // loader's.
            activity.response = json;
            activity.handler.post(activity.loadRunnable);
        }
    }
