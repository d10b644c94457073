/*
 * Hot-list post record with getters only. Counts are kept as strings, post_flag is an int and
 * create_time a long. When Gson parses a post without img_list or img_wh, those fields stay null,
 * so callers should check them before use.
 */
package com.eltevio.dgc.entity;

import java.util.List;
import java.util.Map;

/**
 * 热点帖子
 */
public class HotInfo {
    String post_id;
    String uid;
    int post_flag;
    String bbs_kind;
    String praise_num;
    String reply_num;
    String subr_num;
    long create_time;
    List<String> img_list;
    Map<String, String> img_wh;
    String subject;

    public String getPost_id() {
        return post_id;
    }

    public String getUid() {
        return uid;
    }

    public int getPost_flag() {
        return post_flag;
    }

    public String getBbs_kind() {
        return bbs_kind;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public String getReply_num() {
        return reply_num;
    }

    public String getSubr_num() {
        return subr_num;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<String> getImg_list() {
        return img_list;
    }

    public Map<String, String> getImg_wh() {
        return img_wh;
    }

    public String getSubject() {
        return subject;
    }
}
