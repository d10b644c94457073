/*
 * Read-only nearby-user record: uid, user name, tx_id and an integer distance. There are no
 * setters.
 */
package com.eltevio.dgc.entity;

/**
 * 附近的人
 */
public class NearUser {
    String uid;
    String user_name;
    String tx_id;
    int distance;

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public int getDistance() {
        return distance;
    }
}
