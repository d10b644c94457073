/*
 * Channel news reply: a ret flag and a list of PindaoInfo, where each item carries its count in
 * news_num.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.PindaoInfo;
import java.util.List;

/**
 * 关注频道新事务数的应答
 */
public class SectionNewsApi {
    boolean ret;
    List<PindaoInfo> list;

    public boolean isRet() {
        return ret;
    }

    public List<PindaoInfo> getList() {
        return list;
    }
}
