/*
 * Applies a user-info reply to AppPreferences and redraws the fragment.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

/**
 * 用户资料的应答：记下昵称、手机号、头像，再刷新页面
 */
class UserInfoCallback extends CachedRequest<String> {
    final MeFragment me;
    final String phoneUid;

    UserInfoCallback(MeFragment me, String phoneUid) {
        this.me = me;
        this.phoneUid = phoneUid;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        try {
            JSONObject json = new JSONObject(response.body);
            // The reply is dropped if ret is false, or if the udid has changed since the request
            // was made with phoneUid. That way a late reply for another device id does not
            // overwrite the current user's data.
            if (!json.getBoolean("ret") || !phoneUid.equals(AppPreferences.getInstance().getUdid())) {
                return;
            }
            AppPreferences prefs = AppPreferences.getInstance();
            // Each optString falls back to the value already stored, so a key missing from the
            // reply keeps the old name, phone or image id.
            prefs.setUserName(json.optString("name", prefs.getUserName()));
            prefs.setPhoneNum(json.optString("phone", prefs.getPhoneNum()));
            prefs.setUserImgId(json.optString("img_id", prefs.getUserImgId()));
            if (me.getActivity() != null) {
                // The redraw runs only while the fragment has an activity; the preferences above
                // are updated either way.
                me.refreshUserInfo(true);
            }
        } catch (Exception e) {
            // Parse errors and missing keys are only logged with the raw body; the page stays as
            // it was.
            Logger.error("user info:" + response.body, e);
        }
    }
}
