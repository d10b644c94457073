/*
 * Checked wrapper that HttpCacheDb throws around SQL and reflection failures, keeping the cause.
 */
package com.ixmerel.tools.exception;

/**
 * 缓存数据库读写失败。
 */
public class DatabaseException extends Exception {

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
