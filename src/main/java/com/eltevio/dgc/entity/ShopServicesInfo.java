/*
 * Read-only service offered by a merchant. price is kept as a String, so its text is returned
 * exactly as stored.
 */
package com.eltevio.dgc.entity;

/**
 * 商户服务
 */
public class ShopServicesInfo {
    String service_id;
    String img_id;
    String name;
    String info;
    String price;

    public String getService_id() {
        return service_id;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getPrice() {
        return price;
    }
}
