/*
 * Friend-request record with getters only, so its values come from parsing. time is a long.
 */
package com.eltevio.dgc.entity;

/**
 * 好友请求：flag 1 加网友，其他加朋友
 */
public class FriendReqInfo {
    String uid;
    String tx_id;
    String user_name;
    int flag;
    long time;

    public String getUid() {
        return uid;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getFlag() {
        return flag;
    }

    public long getTime() {
        return time;
    }
}
