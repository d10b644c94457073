/*
 * Read-only supporter or visitor record, made of a name, tx_id, two long times and a creator flag
 * that isCreator reads.
 */
package com.eltevio.dgc.entity;

/**
 * 支持者或访客
 */
public class VisitorInfo {
    String name;
    String tx_id;
    long create_time;
    boolean creator;
    long save_time;

    public String getName() {
        return name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public boolean isCreator() {
        return creator;
    }

    public long getSave_time() {
        return save_time;
    }
}
