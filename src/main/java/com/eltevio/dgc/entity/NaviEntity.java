/*
 * Read-only home navigation item from the server, made of a kind and its kind_id.
 */
package com.eltevio.dgc.entity;

/**
 * 服务器给的首页导航项
 */
public class NaviEntity {
    String kind;
    String kind_id;

    public String getKind() {
        return kind;
    }

    public String getKind_id() {
        return kind_id;
    }
}
