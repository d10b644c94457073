/*
 * Holds a link request response, one field per JSON key, which LinkResponseHandler fills with
 * Gson. ret and msg carry the outcome, while nextview and nextvalue tell the handler where to go
 * next. Two getters replace empty values with a default and write that default back into the
 * field.
 */
package com.ixmerel.tools.entity.api;

import android.text.TextUtils;

public class SuperLinkApi {

    /**
     * Success flag; when false, LinkResponseHandler reports msg as the failure text.
     */
    private boolean ret;
    private String msg;
    private String link_id;
    private String short_link;
    private String short_url;
    private String link_name;
    private String uid;
    private String ibg_kind;

    private long create_time;
    private long create_time_i;
    private long edit_time_i;

    private String preview;
    private String prevalue;
    private String prepm;

    /**
     * LinkResponseHandler treats nextview "html" as meaning that nextvalue holds JSON text with a
     * "url" key.
     */
    private String nextview;
    private String nextvalue;
    private String nextpm;

    /**
     * Counts are kept as the strings received, not as numbers.
     */
    private String scan_cnt;
    private String click_cnt;
    private String vote_cnt;
    private String book_cnt;
    /**
     * Token that LinkRequester.buildAuthParams turns into query parameters; an empty value yields
     * none.
     */
    private String oc_token;



    public boolean isRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public String getShort_link() {
        return short_link;
    }

    public void setShort_link(String short_link) {
        this.short_link = short_link;
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getLink_name() {
        // A null or empty name is replaced by a fixed fallback text and stored, so the field keeps
        // that text afterwards until setLink_name changes it.
        if(TextUtils.isEmpty(link_name)){
            link_name = "未知";
        }
        return link_name;
    }

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIbg_kind() {
        return ibg_kind;
    }

    public void setIbg_kind(String ibg_kind) {
        this.ibg_kind = ibg_kind;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCreate_time_i() {
        return create_time_i;
    }

    public void setCreate_time_i(long create_time_i) {
        this.create_time_i = create_time_i;
    }

    public long getEdit_time_i() {
        return edit_time_i;
    }

    public void setEdit_time_i(long edit_time_i) {
        this.edit_time_i = edit_time_i;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPrevalue() {
        return prevalue;
    }

    public void setPrevalue(String prevalue) {
        this.prevalue = prevalue;
    }

    public String getPrepm() {
        return prepm;
    }

    public void setPrepm(String prepm) {
        this.prepm = prepm;
    }

    public String getNextview() {
        return nextview;
    }

    public void setNextview(String nextview) {
        this.nextview = nextview;
    }

    public String getNextvalue() {
        return nextvalue;
    }

    public void setNextvalue(String nextvalue) {
        this.nextvalue = nextvalue;
    }

    public String getNextpm() {
        return nextpm;
    }

    public void setNextpm(String nextpm) {
        this.nextpm = nextpm;
    }

    public String getScan_cnt() {
        return scan_cnt;
    }

    public void setScan_cnt(String scan_cnt) {
        this.scan_cnt = scan_cnt;
    }

    public String getClick_cnt() {
        return click_cnt;
    }

    public void setClick_cnt(String click_cnt) {
        this.click_cnt = click_cnt;
    }

    public String getVote_cnt() {
        return vote_cnt;
    }

    public void setVote_cnt(String vote_cnt) {
        this.vote_cnt = vote_cnt;
    }

    public String getBook_cnt() {
        return book_cnt;
    }

    public void setBook_cnt(String book_cnt) {
        this.book_cnt = book_cnt;
    }

    public String getOc_token() {
        // A null token becomes "" and is stored, so callers such as buildAuthParams can call
        // equals on the result without a null check.
        if(TextUtils.isEmpty(oc_token)){
            oc_token = "";
        }
        return oc_token;
    }

    public void setOc_token(String oc_token) {
        this.oc_token = oc_token;
    }
}
