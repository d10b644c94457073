/*
 * Write-only holder of a uid and a tx_id. The class has setters but no getters.
 */
package com.eltevio.dgc.entity;

/**
 * 用户的 uid 和头像
 */
public class UserInfo {
    String uid;
    String tx_id;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTx_id(String tx_id) {
        this.tx_id = tx_id;
    }
}
