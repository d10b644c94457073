/*
 * One setting as a string key and string value, with getters only.
 */
package com.eltevio.dgc.entity;

/**
 * 应用设置项
 */
public class AppSettingsEntity {
    String key;
    String setting;

    public String getKey() {
        return key;
    }

    public String getSetting() {
        return setting;
    }
}
