/*
 * Settings reply: a ret flag and a list of AppSettingsEntity, which stays null if the reply has no
 * list.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.AppSettingsEntity;
import java.util.List;

/**
 * 应用设置的应答
 */
public class GetAppSettingsApi {
    boolean ret;
    List<AppSettingsEntity> list;

    public boolean isRet() {
        return ret;
    }

    public List<AppSettingsEntity> getList() {
        return list;
    }
}
