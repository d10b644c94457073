/*
 * Locally cached recommended channel. kind and title can be set and kind can be read, but id has
 * no accessor.
 */
package com.eltevio.dgc.entity;

/**
 * 推荐频道（本地缓存）
 */
public class NativePindaoInfo {
    String id;
    String kind;
    String title;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
