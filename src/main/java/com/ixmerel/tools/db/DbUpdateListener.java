/*
 * Callback through which callers migrate HttpCacheDb tables when the database version rises.
 */
package com.ixmerel.tools.db;

/**
 * 数据库版本升级时回调
 */
public interface DbUpdateListener {
    void onUpgrade(HttpCacheDb db, int oldVersion, int newVersion);
}
