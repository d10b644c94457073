/*
 * Serializable picture record, so a list of them can travel in an Intent extra, as
 * PhotosPreviewActivity reads photos_data. The preview loads each page from origin_path.
 */
package com.ixmerel.tools.entity;

import java.io.Serializable;

/**
 * 选择或预览的一张图片：id、原图和缩略图路径、旋转角度
 */
public class ImageItem implements Serializable {
    String id;
    String origin_path;
    String thumbnail_path;
    int rotationDegree;

    public void setId(String id) {
        this.id = id;
    }

    public String getOrigin_path() {
        return origin_path;
    }

    public void setOrigin_path(String origin_path) {
        this.origin_path = origin_path;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setRotationDegree(int rotationDegree) {
        this.rotationDegree = rotationDegree;
    }
}
