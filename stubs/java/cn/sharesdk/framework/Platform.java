// Plain stand-in for ShareSDK's Platform: a share target known by name, with the parameters a
// share carries (accepted and ignored, never sent).
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

    /** What a share would carry; the stand-in sends nothing, so the setters ignore it. */
    public static class ShareParams {
        public void setShareType(int type) {
        }

        public void setImageData(Bitmap bmp) {
        }

        public void setImageUrl(String url) {
        }

        public void setUrl(String url) {
        }

        public void setText(String text) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String url) {
        }

        public void setSiteUrl(String url) {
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
