/*
 * Recommended-channel reply that carries only a list, with no ret or msg field.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.NativePindaoInfo;
import java.util.List;

/**
 * 推荐频道的应答
 */
public class NativePinDaoListApi {
    List<NativePindaoInfo> list;

    public List<NativePindaoInfo> getList() {
        return list;
    }
}
