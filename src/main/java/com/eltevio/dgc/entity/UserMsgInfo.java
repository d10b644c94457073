/*
 * One message from the old chat screen. bIsOwner is a public field that callers set directly. The
 * text, kind, length, time and sender fields have getters only.
 */
package com.eltevio.dgc.entity;

import android.graphics.drawable.Drawable;

/**
 * 旧聊天页的一条消息；bIsOwner 表示是自己发的，tx/nmBmp 为本地已有的头像图。
 */
public class UserMsgInfo {
    public boolean bIsOwner;
    String uid;
    String tx_id;
    String msg;
    String xkind;
    long xlen;
    long time;
    /**
     * transient keeps both Drawables out of Java serialization and out of Gson's default field
     * mapping, so these images come only from local code and never from parsed data.
     */
    transient Drawable tx;
    transient Drawable nmBmp;

    public String getUid() {
        return uid;
    }

    public String getTx_id() {
        return tx_id;
    }

    public Drawable getTx() {
        return tx;
    }

    public Drawable getNmBmp() {
        return nmBmp;
    }

    public String getMsg() {
        return msg;
    }

    public String getXkind() {
        return xkind;
    }

    public long getXlen() {
        return xlen;
    }

    public long getTime() {
        return time;
    }
}
