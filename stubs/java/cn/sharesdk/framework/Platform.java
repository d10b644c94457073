// Plain stand-in for ShareSDK's Platform: a share target known by name, with the parameters a
// share carries (kept, never sent).
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

    public static class ShareParams {
        final HashMap<String, Object> values;

        public ShareParams(HashMap<String, Object> values) {
            this.values = values;
        }

        public void setShareType(int type) {
            values.put("shareType", type);
        }

        public void setImageData(Bitmap bmp) {
            values.put("imageData", bmp);
        }

        public void setImageUrl(String url) {
            values.put("imageUrl", url);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String url) {
            values.put("titleUrl", url);
        }

        public void setSiteUrl(String url) {
            values.put("siteUrl", url);
        }
    }

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** No sign-in happens here, so the choice changes nothing. */
    public void SSOSetting(boolean disable) {
    }
}
