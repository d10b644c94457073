/*
 * Friend record whose fields come from parsing. group is the only field with a setter, so code can
 * move a friend to another group later.
 */
package com.eltevio.dgc.entity;

/**
 * 好友：group 为 0 朋友、1 网友、2 陌生人
 */
public class FriendInfo {
    String uid;
    String nick;
    String name;
    String tx_id;
    int group;

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getName() {
        return name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
