/*
 * Lists the request methods as an enum; POST is its only constant.
 */
package com.ixmerel.tools.http.request;

/**
 * 请求方式
 */
public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
