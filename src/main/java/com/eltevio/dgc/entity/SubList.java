/*
 * Read-only nested reply. getContent returns the stored list itself, so a caller that edits the
 * returned list changes this object too.
 */
package com.eltevio.dgc.entity;

import java.util.List;

/**
 * 楼中楼回复：content 为逐行文字
 */
public class SubList {
    String user_name;
    List<String> content;
    long reply_time;

    public String getUser_name() {
        return user_name;
    }

    public List<String> getContent() {
        return content;
    }

    public long getReply_time() {
        return reply_time;
    }
}
