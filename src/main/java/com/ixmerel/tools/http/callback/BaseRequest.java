/*
 * Gives every callback hook an empty default body, so a subclass overrides only the hooks it
 * needs. T is the type of HttpResponse2.result that onResponse and onSuccess receive.
 */
package com.ixmerel.tools.http.callback;

import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 请求回调。HttpClient 发请求前先调 loadFromCache，应答到达后在界面线程依次调
 * onResponse 和 onSuccess，失败时调 onFailure；上传了文件时在应答前报一次 onLoading。
 */
public abstract class BaseRequest<T> {

    public void loadFromCache() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onResponse(HttpResponse2<T> response) {
    }

    public void onSuccess(HttpResponse2<T> response) {
    }

    public void onFailure(RequestError error, String msg) {
    }
}
