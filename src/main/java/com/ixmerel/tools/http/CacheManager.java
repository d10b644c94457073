/*
 * Two maps keyed by url hold the text and its expiry time. Both methods lock the object, so the
 * two maps always change together.
 */
package com.ixmerel.tools.http;

import java.util.HashMap;

/**
 * 内存缓存：按 url 存应答原文，put 时给出有效毫秒数，过期后 get 返回 null。
 */
public class CacheManager {
    private final HashMap<String, String> values = new HashMap<String, String>();
    private final HashMap<String, Long> expires = new HashMap<String, Long>();

    public synchronized String get(String url) {
        Long expire = expires.get(url);
        // An entry with no expiry or a past expiry is removed here. A put at t=1000 with ms=60000
        // expires at 61000: it is still returned at 61000 and is null from 61001. An ms large
        // enough to overflow the sum, such as Long.MAX_VALUE, wraps negative and reads as already
        // expired.
        if (expire == null || expire < System.currentTimeMillis()) {
            values.remove(url);
            expires.remove(url);
            return null;
        }
        return values.get(url);
    }

    public synchronized void put(String url, String value, long ms) {
        values.put(url, value);
        expires.put(url, System.currentTimeMillis() + ms);
    }
}
