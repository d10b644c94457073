/*
 * Carries one request's outcome to callbacks: the result of type T, the raw body text and whether
 * the reply came from cache.
 */
package com.ixmerel.tools.http;

/**
 * 一次请求的结果：result 为交给回调的数据，body 为服务器返回的原文，fromCache 表示来自缓存。
 */
public class HttpResponse2<T> {
    public T result;
    public String body;
    public boolean fromCache;

    public HttpResponse2(T result, String body, boolean fromCache) {
        this.result = result;
        this.body = body;
        this.fromCache = fromCache;
    }
}
