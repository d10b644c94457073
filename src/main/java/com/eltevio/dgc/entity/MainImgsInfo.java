/*
 * Read-only home carousel record made of a post id, a subject and an image id.
 */
package com.eltevio.dgc.entity;

/**
 * 首页轮播图
 */
public class MainImgsInfo {
    String post_id;
    String subject;
    String img_id;

    public String getPost_id() {
        return post_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getImg_id() {
        return img_id;
    }
}
