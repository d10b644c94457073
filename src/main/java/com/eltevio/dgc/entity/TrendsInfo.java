/*
 * Read-only activity-feed entry: author uid, name and tx_id, then title, msg, content, cs, kind_id
 * and a long save_time. It implements Serializable, and every field is a String or a long, so all
 * of it can go through Java serialization.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * 动态
 */
public class TrendsInfo implements Serializable {
    String uid;
    String user_name;
    String tx_id;
    String title;
    String msg;
    String content;
    String cs;
    String kind_id;
    long save_time;

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getContent() {
        return content;
    }

    public String getCs() {
        return cs;
    }

    public String getKind_id() {
        return kind_id;
    }

    public long getSave_time() {
        return save_time;
    }
}
