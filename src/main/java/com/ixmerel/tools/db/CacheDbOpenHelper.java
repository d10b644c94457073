/*
 * Opens the named database for HttpCacheDb. onCreate builds nothing, because HttpCacheDb creates
 * tables on first use. onUpgrade hands the old and new versions and the owning HttpCacheDb to the
 * listener.
 */
package com.ixmerel.tools.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 表按需由 HttpCacheDb 建立，这里只转告版本升级。
 */
class CacheDbOpenHelper extends SQLiteOpenHelper {
    final DbUpdateListener listener;
    final HttpCacheDb db;

    CacheDbOpenHelper(Context context, String name, int version, DbUpdateListener listener, HttpCacheDb db) {
        super(context, name, null, version);
        this.listener = listener;
        this.db = db;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the file's stored version is below the requested one.
        // With no listener, the version still rises and existing tables are left as they are.
        if (listener != null) {
            listener.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
