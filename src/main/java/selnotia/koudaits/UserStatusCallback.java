package selnotia.koudaits;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.log.Logger;

/**
 * Loading user information
 */
class UserStatusCallback implements HttpRequester.RequestListener {
    final HuashuoViewActivity activity;

    UserStatusCallback(HuashuoViewActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onRequestStart() { }
        @Override
        public boolean onResult(JSONObject json) {
            // Returns true for any non-null json, even when ret is false or parsing fails.
            boolean ret = json != null;
            if(json != null) {
                Logger.log(HuashuoViewActivity.logTag, "user-status-json:"+json.toString());
                try{
                    if(json != null && json.getBoolean("ret")) {
                        // All three counts must be present; a missing one throws, skipping
                        // everything below, the save too.
                        int fc = json.getInt("freq_cnt");
                        int uc = json.getInt("umsg_new");
                        int circle_new = json.getInt("circle_cnt");

                        // Any new item marks the "朋友" tab, e.g. 0 + 0 + 1 > 0.
                        if(fc + circle_new + uc > 0) {
                            activity.showTabUnread(HuashuoViewActivity.tabIndexOf("朋友"));
                        }

                        int ver = 0;
                        // A missing app_ver leaves ver at 0, so no update mark is shown.
                        try {
                            ver = json.getInt("app_ver");
                        }
                        catch(Exception e) {}
                        // R.string.version must be an integer string, or parseInt throws into the
                        // catch.
                        int localVer = Integer.parseInt(activity.getString(R.string.version));
                        if(ver > localVer) {
                            activity.showTabUnread(HuashuoViewActivity.tabIndexOf("更多"));
                        }

                        //Store to disk
                        activity.prefs.put("user_status", json.toString(), "");
                    }
                }
                catch(Exception e) {
                    Logger.log(HuashuoViewActivity.logTag, ""+ (e!=null?e.getLocalizedMessage():"null"));
                }
            }
            return ret;
        }
        @Override
        public boolean onParse(JSONObject json) { return false; }
    }
