/*
 * Channel post page that PostsCollectionCallback parses with Gson. ret decides between showing msg
 * as an error and passing list and act_flag to the adapter. list can be null, and the callback
 * checks for that.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ActFlag;
import java.util.List;

/**
 * 帖子列表的应答
 */
public class PostsCollectionApi {
    boolean ret;
    String msg;
    List<PostsSimpleInfo> list;
    List<ActFlag> act_flag;

    public boolean isRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<PostsSimpleInfo> getList() {
        return list;
    }

    public List<ActFlag> getAct_flag() {
        return act_flag;
    }
}
