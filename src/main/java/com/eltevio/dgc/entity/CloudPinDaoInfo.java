/*
 * Followed-channel list to be saved in the cloud together with an ibg_udid. The id has only a
 * setter; the list has both a getter and a setter.
 */
package com.eltevio.dgc.entity;

import java.util.List;

/**
 * 云端保存的关注频道列表
 */
public class CloudPinDaoInfo {
    String ibg_udid;
    List<PindaoInfo> list;

    public void setIbg_udid(String ibg_udid) {
        this.ibg_udid = ibg_udid;
    }

    public List<PindaoInfo> getList() {
        return list;
    }

    public void setList(List<PindaoInfo> list) {
        this.list = list;
    }
}
