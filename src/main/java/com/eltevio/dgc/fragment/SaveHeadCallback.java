/*
 * Handles the reply to saving an avatar image id. On success the new id is stored in
 * AppPreferences, and the fragment shows it when still attached. Every failure shows a toast that
 * includes the message from the reply or the request.
 */
package com.eltevio.dgc.fragment;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 保存头像的应答：成功后记下并显示新头像
 */
class SaveHeadCallback extends CachedRequest<String> {
    final MeFragment me;
    final String headImgId;

    SaveHeadCallback(MeFragment me, String headImgId) {
        this.me = me;
        this.headImgId = headImgId;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        ResultApi api = new Gson().fromJson(response.body, ResultApi.class);
        if (api.isRet()) {
            // The preference is written before the attached check, so the stored avatar matches
            // the server even if the fragment has left its activity.
            AppPreferences.getInstance().setUserImgId(headImgId);
            // UI work runs only while the fragment has an activity, because the toast needs a
            // context and the reload needs the view.
            if (me.getActivity() != null) {
                me.loadHeadImage(headImgId);
                Toast.makeText(me.getActivity(), "头像已更新", Toast.LENGTH_SHORT).show();
            }
        } else if (me.getActivity() != null) {
            // ret false shows the server's msg; a null msg is shown as "null".
            Toast.makeText(me.getActivity(), "头像保存失败:" + api.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        if (me.getActivity() != null) {
            Toast.makeText(me.getActivity(), "头像保存失败:" + msg, Toast.LENGTH_SHORT).show();
        }
    }
}
