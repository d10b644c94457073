/*
 * Hot-posts reply: ret, msg, a list of HotInfo and a list of ActFlag. It has the same shape as
 * PostsCollectionApi.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.HotInfo;
import java.util.List;

/**
 * 热点帖子列表的应答
 */
public class HomeHotApi {
    boolean ret;
    String msg;
    List<HotInfo> list;
    List<ActFlag> act_flag;

    public boolean isRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<HotInfo> getList() {
        return list;
    }

    public List<ActFlag> getAct_flag() {
        return act_flag;
    }
}
