/*
 * Read-only record of a user who liked a post. praise_time is a String rather than a numeric
 * timestamp.
 */
package com.eltevio.dgc.entity;

/**
 * 赞过帖子的人
 */
public class SupportPosted {
    String name;
    String img_id;
    String praise_time;

    public String getName() {
        return name;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getPraise_time() {
        return praise_time;
    }
}
