/*
 * Adjusts share parameters for each platform just before sharing. For WeChat Moments it sets the
 * image data and the activity's pageUrl; for Sina Weibo it turns on single sign-on. Other
 * platforms keep their parameters as given.
 */
package selnotia.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import selnotia.koudaits.R;

/** 朋友圈分享截图（没有截图用应用图标）和网址；新浪微博用单点登录。 */
class ShareContentCustomizer implements ShareContentCustomizeCallback {
    final MoreInfoWebViewActivity activity;
    final String imagePath;

    ShareContentCustomizer(MoreInfoWebViewActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams params) {
        if (platform.getName().equals(WechatMoments.NAME)) {
            params.setShareType(4);
            // A null imagePath falls back to the launcher icon. BitmapFactory.decodeFile returns
            // null for a file it cannot read or decode, so the image data can still be null.
            Bitmap bmp = imagePath != null ? BitmapFactory.decodeFile(imagePath)
                    : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            params.setImageData(bmp);
            params.setUrl(activity.pageUrl);
        }
        // A separate if rather than else-if: each platform name is compared on its own.
        if (platform.getName().equals(SinaWeibo.NAME))
            platform.SSOSetting(true);
    }
}
