/*
 * Runs on the main thread: it calls the callback's loadFromCache first, then starts a
 * RequestThread unless the handle has been cancelled by then. RequestThread and
 * ResponseDeliverTask read its fields again later.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseCallback;
import com.ixmerel.tools.http.callback.BaseRequest;

/**
 * 界面线程上：先让回调从缓存取数据，未被取消才起网络线程。
 */
class RequestStartTask implements Runnable {
    final String url;
    final RequestParams params;
    final BaseRequest<?> callback;
    final ResponseCallback handle;

    RequestStartTask(String url, RequestParams params, BaseRequest<?> callback, ResponseCallback handle) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.handle = handle;
    }

    @Override
    public void run() {
        callback.loadFromCache();
        // A handle cancelled before this check means no network request is made at all.
        if (!handle.isCancelled()) {
            new Thread(new RequestThread(this)).start();
        }
    }
}
