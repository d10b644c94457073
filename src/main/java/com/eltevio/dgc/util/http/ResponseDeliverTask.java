/*
 * Final main-thread step of a request. If the handle was cancelled, the result is dropped.
 * Otherwise the callback gets onFailure with the error text, or, when there is a body, onResponse
 * followed by onSuccess.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.callback.BaseRequest;

/**
 * 界面线程上把应答交给回调；请求已被取消时丢弃。
 */
class ResponseDeliverTask implements Runnable {
    final RequestStartTask task;
    final String body;
    final String error;

    ResponseDeliverTask(RequestStartTask task, String body, String error) {
        this.task = task;
        this.body = body;
        this.error = error;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void run() {
        if (task.handle.isCancelled()) {
            return;
        }
        BaseRequest callback = task.callback;
        // A null body means RequestThread recorded an error, so the error string serves as both
        // the RequestError and the message.
        if (body == null) {
            callback.onFailure(new RequestError(error), error);
            return;
        }
        // No progress is reported during the upload; a single final call reports the summed file
        // sizes as complete. For example, files of 1000 and 2500 bytes give onLoading(3500, 3500,
        // true).
        if (!task.params.files.isEmpty()) {
            long total = 0;
            for (java.io.File f : task.params.files.values()) {
                total += f.length();
            }
            callback.onLoading(total, total, true);
        }
        HttpResponse2 response = new HttpResponse2(body, body, false);
        callback.onResponse(response);
        callback.onSuccess(response);
    }
}
