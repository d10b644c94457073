/*
 * One post in a post list, filled by Gson as part of PostsCollectionApi. PostsItemClickListener
 * reads post_id to open the post page. The remaining fields are exposed through getters for the
 * list adapter.
 */
package com.eltevio.dgc.entity.api;

import java.util.List;
import java.util.Map;

/**
 * 帖子列表里的一个帖子
 */
public class PostsSimpleInfo {
    String post_id;
    String uid;
    String user_name;
    int post_flag;
    /**
     * The like count is a String, and it is the only field with a setter, so it is the one value a
     * caller can change after parsing.
     */
    String praise_num;
    int reply_num;
    int subr_num;
    long create_time;
    List<String> img_list;
    /**
     * The map from String to String is returned as is; this class does not fix what its keys name.
     */
    Map<String, String> img_wh;
    String subject;

    public String getPost_id() {
        return post_id;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getPost_flag() {
        return post_flag;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public int getReply_num() {
        return reply_num;
    }

    public int getSubr_num() {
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
