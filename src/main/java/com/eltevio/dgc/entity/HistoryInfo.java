/*
 * One browsing-history entry with getters only: post id, subject and a long save time.
 */
package com.eltevio.dgc.entity;

/**
 * 浏览历史
 */
public class HistoryInfo {
    String comm_id;
    String subject;
    long save_time;

    public String getComm_id() {
        return comm_id;
    }

    public String getSubject() {
        return subject;
    }

    public long getSave_time() {
        return save_time;
    }
}
