/*
 * Navigation reply: a ret flag and the list of NaviEntity items.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.NaviEntity;
import java.util.List;

/**
 * 首页导航的应答
 */
public class NavigationEntity {
    boolean ret;
    List<NaviEntity> list;

    public boolean isRet() {
        return ret;
    }

    public List<NaviEntity> getList() {
        return list;
    }
}
