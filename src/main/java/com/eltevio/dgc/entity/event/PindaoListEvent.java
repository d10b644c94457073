/*
 * EventBus message carrying an action name and an optional channel list.
 */
package com.eltevio.dgc.entity.event;

import com.eltevio.dgc.entity.PindaoInfo;

import java.util.List;

/**
 * 关注频道列表变了：pin_dao_refresh 要求重新加载，pin_dao_upload 带着新列表要求保存上传
 */
public class PindaoListEvent {
    public final String action;
    private final List<PindaoInfo> list;

    public PindaoListEvent(String action, List<PindaoInfo> list) {
        this.action = action;
        // The list is stored by reference and not copied, so later changes by the sender show in
        // getList.
        this.list = list;
    }

    public List<PindaoInfo> getList() {
        return list;
    }
}
