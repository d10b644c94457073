/*
 * Upload-image reply that UploadHeadCallback parses with Gson. ret marks success, msg goes into
 * the failure toast, and img_id names the stored image.
 */
package com.eltevio.dgc.entity.api;

/**
 * 上传图片的应答
 */
public class CommUpImgApi {
    boolean ret;
    String msg;
    String img_id;

    public boolean isRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getImg_id() {
        return img_id;
    }
}
