/*
 * Read-only life-service entry made of an image id and a title.
 */
package com.eltevio.dgc.entity;

/**
 * 生活服务
 */
public class LifeListInfo {
    String img_id;
    String title;

    public String getImg_id() {
        return img_id;
    }

    public String getTitle() {
        return title;
    }
}
