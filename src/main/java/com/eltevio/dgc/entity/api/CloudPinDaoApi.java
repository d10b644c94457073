package com.eltevio.dgc.entity.api;

import com.google.gson.JsonElement;

/**
 * 云端关注频道的应答：list 是 CloudPinDaoInfo 的 JSON 文字，或（与 selnotia 同一接口）直接是频道数组
 */
public class CloudPinDaoApi {
    boolean ret;
    int ver;
    JsonElement list;

    public boolean isRet() {
        return ret;
    }

    public int getVer() {
        return ver;
    }

    /** CloudPinDaoInfo 的 JSON 文字；数组时包成 {"list": 数组} */
    public String getList() {
        if (list == null || list.isJsonNull()) {
            return null;
        }
        return list.isJsonArray() ? "{\"list\":" + list + "}" : list.getAsString();
    }
}
