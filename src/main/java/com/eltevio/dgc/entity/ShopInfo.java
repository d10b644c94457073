/*
 * Read-only merchant record: image id, name, notice, address and an integer distance.
 */
package com.eltevio.dgc.entity;

/**
 * 商户
 */
public class ShopInfo {
    String img_id;
    String name;
    String shop_notice;
    String address;
    int distance;

    public String getImg_id() {
        return img_id;
    }

    public String getName() {
        return name;
    }

    public String getShop_notice() {
        return shop_notice;
    }

    public String getAddress() {
        return address;
    }

    public int getDistance() {
        return distance;
    }
}
