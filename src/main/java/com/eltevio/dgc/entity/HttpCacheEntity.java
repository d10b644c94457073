/*
 * Builds and holds one cached HTTP reply, keyed by a URL string or by a volume. buildHttpKey makes
 * the key from a base URL and alternating name and value arguments, so the same request always
 * maps to the same key.
 */
package com.eltevio.dgc.entity;

/**
 * 缓存的应答：按 url（或 volume）存原文
 */
public class HttpCacheEntity {
    String url;
    String result;
    String volume;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /** 缓存键：地址加按顺序拼起的参数，如 url?id=1&begin=0 */
    public static String buildHttpKey(String url, Object... kv) {
        // With no pairs the key is just the URL, so buildHttpKey("u") returns "u".
        StringBuilder key = new StringBuilder(url);
        // The i + 1 < kv.length test drops a trailing name that has no value, so ("u", "a", 1,
        // "b") gives "u?a=1".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // The first pair gets "?" and the rest get "&"; append(Object) writes a null name or
            // value as "null".
            key.append(i == 0 ? "?" : "&").append(kv[i]).append("=").append(kv[i + 1]);
        }
        return key.toString();
    }
}
