package com.eltevio.dgc.entity.api;

/**
 * 云端关注频道的应答：list 是 CloudPinDaoInfo 的 JSON 文字
 */
public class CloudPinDaoApi {
    boolean ret;
    int ver;
    String list;

    public boolean isRet() {
        return ret;
    }

    public int getVer() {
        return ver;
    }

    public String getList() {
        return list;
    }
}
