package com.eltevio.dgc.entity.api;

/**
 * 只有 ret 和 msg 的应答
 */
public class ResultApi {
    boolean ret;
    String msg;

    public boolean isRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
