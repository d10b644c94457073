/*
 * First step of changing the avatar. After the image upload, a successful reply's img_id goes to
 * MeFragment.saveHeadImage. A ret false reply or a request failure shows a toast only when the
 * fragment is attached.
 */
package com.eltevio.dgc.fragment;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 头像图片上传的应答：成功后把新图片 id 存为头像
 */
class UploadHeadCallback extends CachedRequest<String> {
    final MeFragment me;

    UploadHeadCallback(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        CommUpImgApi api = new Gson().fromJson(response.body, CommUpImgApi.class);
        if (api.isRet()) {
            // saveHeadImage is called without checking the activity; only the toasts below are
            // guarded.
            me.saveHeadImage(api.getImg_id());
        } else if (me.getActivity() != null) {
            Toast.makeText(me.getActivity(), "头像上传失败:" + api.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        if (me.getActivity() != null) {
            Toast.makeText(me.getActivity(), "头像上传失败:" + msg, Toast.LENGTH_SHORT).show();
        }
    }
}
