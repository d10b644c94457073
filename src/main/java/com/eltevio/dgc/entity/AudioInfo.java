/*
 * Voice post record with counts kept as strings and a long audio length. It is Serializable, so it
 * can be put into an Intent or Bundle.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * 语音帖子
 */
public class AudioInfo implements Serializable {
    String post_id;
    String subject;
    String reply_num;
    String praise_num;
    String audio_id;
    long audio_len;

    public String getPost_id() {
        return post_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getReply_num() {
        return reply_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public long getAudio_len() {
        return audio_len;
    }
}
