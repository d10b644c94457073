/*
 * Checked error carrying only a message, handed to request callbacks' onFailure.
 */
package com.ixmerel.tools.exception;

/**
 * 请求失败：连不上、服务器返回非 200 等。
 */
public class RequestError extends Exception {

    public RequestError(String msg) {
        super(msg);
    }
}
