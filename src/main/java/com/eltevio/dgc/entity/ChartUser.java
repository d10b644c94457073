/*
 * Chat-partner record with getters only. ChartUserAdapter multiplies time by 1000 and prefixes an
 * unread count when new_num is above zero.
 */
package com.eltevio.dgc.entity;

/**
 * 聊过天的人和最后一条消息
 */
public class ChartUser {
    String uid;
    String user_name;
    String tx_id;
    String msg;
    long time;
    int new_num;

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public int getNew_num() {
        return new_num;
    }
}
