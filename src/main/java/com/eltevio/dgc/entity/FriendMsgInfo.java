/*
 * One private message, read only through getters. time and xlen are longs; msg_id and uid identify
 * the message and its sender as strings.
 */
package com.eltevio.dgc.entity;

/**
 * 一条私聊消息；xkind 为 audio 时 xid/xlen 为语音
 */
public class FriendMsgInfo {
    String msg_id;
    String uid;
    String msg;
    String tx_id;
    String xkind;
    String xid;
    long xlen;
    long time;

    public String getMsg_id() {
        return msg_id;
    }

    public String getUid() {
        return uid;
    }

    public String getMsg() {
        return msg;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getXkind() {
        return xkind;
    }

    public String getXid() {
        return xid;
    }

    public long getXlen() {
        return xlen;
    }

    public long getTime() {
        return time;
    }
}
