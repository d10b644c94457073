/*
 * Handles the server reply to saving the channel follow list. sentList is the list string that was
 * uploaded. When the reply's ret is true, the callback updates the fragment's prefs and then
 * reloads channel news through loadNewsPindaoList. Malformed JSON or a missing ret field raises
 * JSONException, which is printed, and the rest of the success path is skipped.
 */
package com.eltevio.dgc.fragment;

import android.content.SharedPreferences;

import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class SaveFollowCallback extends CachedRequest<String> {
    final SectionFragment section;
    /**
     * Compared with the prefs "temp" value to tell whether that value is still this upload.
     */
    final String sentList;

    SaveFollowCallback(SectionFragment sectionFragment, String sentList) {
        section = sectionFragment;
        this.sentList = sentList;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Logger.log("-save follow list:--" + response.body);

        try {
            JSONObject resultJson = new JSONObject(response.body);
            if (resultJson.getBoolean("ret")) {
                Logger.log("-save follow list:--" + section.prefs);
                if (section.prefs != null) {
                    SharedPreferences.Editor editor = section.prefs.edit();
                    // On success the pending "temp" value is cleared, unless an edit made since
                    // the upload replaced it, and the server's ver is stored. loadNewsPindaoList
                    // runs even when prefs is null.
                    if (sentList.equals(section.prefs.getString("temp", null))) {
                        // Android's SharedPreferences editor treats a null value in putString as
                        // removal of the key.
                        editor.putString("temp", null);
                    }
                    // getInt throws if ver is missing, so nothing is committed and
                    // loadNewsPindaoList does not run.
                    editor.putInt("ver", resultJson.getInt("ver"));
                    editor.commit();
                }
                section.loadNewsPindaoList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(RequestError error, String errorInfo) {
        Logger.log("保存频道失败：" + errorInfo);
    }
}
