/*
 * Followed channel that the client can also store locally. Only kind and title have setters.
 * post_num, cur_post_num and can_post have no accessors in this class. The class implements
 * Serializable, so any field added here must also be serializable; today every field is a String,
 * int or boolean.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * 关注的频道（专题），也存在本地库里；news_num 为新事务数。
 */
public class PindaoInfo implements Serializable {
    String id;
    String kind;
    String kind_id;
    String title;
    String img_id;
    String desc;
    int user_num;
    int post_num;
    int cur_post_num;
    /**
     * Only getNews_num exposes this count. Nothing in this class changes it.
     */
    int news_num;
    boolean can_post;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind_id() {
        return kind_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getDesc() {
        return desc;
    }

    public int getUser_num() {
        return user_num;
    }

    public int getNews_num() {
        return news_num;
    }
}
