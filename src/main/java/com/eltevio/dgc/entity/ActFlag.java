/*
 * Mutable record of the current user's praise, collect and report state for one post, keyed by
 * post_id. The hot-list callbacks create it on the first action and then set one flag at a time.
 * All flags start false.
 */
package com.eltevio.dgc.entity;

/**
 * 当前用户对一个帖子的操作：赞、收藏、举报
 */
public class ActFlag {
    String post_id;
    boolean praise;
    boolean collect;
    boolean report;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }
}
