/*
 * Read-only nearby community channel. Here distance and address are Strings, unlike the int
 * distance in NearUser and ShopInfo, and user_num is the one numeric field.
 */
package com.eltevio.dgc.entity;

/**
 * 社区（附近）频道
 */
public class RecommendInfo {
    String id;
    String img_id;
    String kind;
    int user_num;
    String distance;
    String address;

    public String getId() {
        return id;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getKind() {
        return kind;
    }

    public int getUser_num() {
        return user_num;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }
}
