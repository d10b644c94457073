/*
 * Holds a cancel flag. onCacheHit sets it and isCancelled reads it. The flag is volatile, so a set
 * on one thread is seen by reads on another.
 */
package com.ixmerel.tools.http;

/**
 * 发出的请求的句柄。缓存里有新鲜数据时 onCacheHit 取消网络请求。
 */
public class ResponseCallback {
    volatile boolean cancelled = false;

    public void onCacheHit() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
