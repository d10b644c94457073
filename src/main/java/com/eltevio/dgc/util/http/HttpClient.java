/*
 * Entry point of the asynchronous request chain. send returns a ResponseCallback handle at once
 * and posts RequestStartTask to the main looper. That task starts RequestThread, which in turn
 * posts ResponseDeliverTask back to the main thread.
 */
package com.eltevio.dgc.util.http;

import android.os.Handler;
import android.os.Looper;

import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseCallback;
import com.ixmerel.tools.http.callback.BaseRequest;
import com.ixmerel.tools.http.request.HttpRequest;

/**
 * 异步 HTTP 客户端：在界面线程先问回调的缓存，再在新线程里发表单（有文件时发 multipart），
 * 应答交回界面线程的回调。返回的句柄可在缓存命中时取消网络请求。
 */
public class HttpClient {
    /**
     * Shared main-thread handler; RequestThread also posts its results through it.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    public ResponseCallback send(HttpRequest.HttpMethod method, String url, RequestParams params, BaseRequest<?> callback) {
        ResponseCallback handle = new ResponseCallback();
        handler.post(new RequestStartTask(url, params, callback, handle));
        return handle;
    }
}
