/*
 * Mutable home tab. Both flag and tab_name have getters and setters, so tabs can be built in code
 * as well as read.
 */
package com.eltevio.dgc.entity;

/**
 * 首页的一个标签：flag 为内置类别或频道 id
 */
public class ScrollTabsEntity {
    String flag;
    String tab_name;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }
}
