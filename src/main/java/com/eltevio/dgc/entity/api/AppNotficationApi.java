/*
 * Bundle of unread counts and version strings. Every field has a getter and a setter except
 * gf_cnt, which only has a setter. The class implements Serializable, and every field is a String.
 */
package com.eltevio.dgc.entity.api;

import java.io.Serializable;

/**
 * 用户的各项未读数和最新版本号
 */
public class AppNotficationApi implements Serializable {
    /**
     * Counts are kept as Strings, so a caller that needs a number must parse the value and cope
     * with null or non-numeric text itself.
     */
    String nf_cnt;
    String gf_cnt;
    String uf_cnt;
    String nf_new;
    String gf_new;
    String umsg_new;
    String freq_cnt;
    String creq_cnt;
    String circle_cnt;
    String app_ver;
    String pd_new;

    public String getNf_cnt() {
        return nf_cnt;
    }

    public void setNf_cnt(String nf_cnt) {
        this.nf_cnt = nf_cnt;
    }

    /**
     * gf_cnt can be written but has no getter in this class, so its value cannot be read back
     * through this API.
     */
    public void setGf_cnt(String gf_cnt) {
        this.gf_cnt = gf_cnt;
    }

    public String getUf_cnt() {
        return uf_cnt;
    }

    public void setUf_cnt(String uf_cnt) {
        this.uf_cnt = uf_cnt;
    }

    public String getNf_new() {
        return nf_new;
    }

    public void setNf_new(String nf_new) {
        this.nf_new = nf_new;
    }

    public String getGf_new() {
        return gf_new;
    }

    public void setGf_new(String gf_new) {
        this.gf_new = gf_new;
    }

    public String getUmsg_new() {
        return umsg_new;
    }

    public void setUmsg_new(String umsg_new) {
        this.umsg_new = umsg_new;
    }

    public String getFreq_cnt() {
        return freq_cnt;
    }

    public void setFreq_cnt(String freq_cnt) {
        this.freq_cnt = freq_cnt;
    }

    public String getCreq_cnt() {
        return creq_cnt;
    }

    public void setCreq_cnt(String creq_cnt) {
        this.creq_cnt = creq_cnt;
    }

    public String getCircle_cnt() {
        return circle_cnt;
    }

    public void setCircle_cnt(String circle_cnt) {
        this.circle_cnt = circle_cnt;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getPd_new() {
        return pd_new;
    }

    public void setPd_new(String pd_new) {
        this.pd_new = pd_new;
    }
}
