/*
 * Adjusts share parameters for each target platform just before the share library sends them. It
 * uses the post view's loaded bitmaps and image ids along with the share URL and text given at
 * construction. Platforms are matched by NAME, and any platform not named keeps the parameters it
 * already has.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltevio.dgc.ImageUrlBuilder;

import selnotia.koudaits.R;

class ShareContentCallback implements ShareContentCustomizeCallback {

    final LbbsPostViewActivity activity;
    final String shareUrl;
    final String shareText;

    ShareContentCallback(LbbsPostViewActivity activity, String shareUrl, String shareText) {
        this.activity = activity;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        if (platform.getName().equals(WechatMoments.NAME)) {
            // WechatMoments gets share type 4 and always receives an image. That image is the
            // first loaded post bitmap, or the launcher icon decoded from resources when none has
            // loaded yet.
            paramsToShare.setShareType(4);
            if (activity.shareBitmaps.size() == 0) {
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                paramsToShare.setImageData(bmp);
            } else {
                paramsToShare.setImageData(activity.shareBitmaps.get(0));
            }
            paramsToShare.setUrl(shareUrl);
        }

        // QZone and QQ get a URL for the first post image at 500 by 500, and only when the post
        // has images.
        if (platform.getName().equals(QZone.NAME) && activity.imgUrls.size() > 0) {
            paramsToShare.setImageUrl(ImageUrlBuilder.buildUrl(
                    activity.appContext,
                    R.string.comm_cut_img_url,
                    activity.imgUrls.get(0), 500, 500));
        }

        if (platform.getName().equals(QQ.NAME) && activity.imgUrls.size() > 0) {
            paramsToShare.setImageUrl(ImageUrlBuilder.buildUrl(
                    activity.appContext,
                    R.string.comm_cut_img_url,
                    activity.imgUrls.get(0), 500, 500));
        }

        if (platform.getName().equals(TencentWeibo.NAME)) {
            if (activity.shareBitmaps.size() > 0)
                paramsToShare.setImageData(activity.shareBitmaps.get(0));

            // Text longer than 80 characters is cut to its first 80 before a space and the URL are
            // appended. A 120-character text keeps 80 characters plus the link. A null text is
            // concatenated as "null".
            if (shareText != null && shareText.length() > 80)
                paramsToShare.setText(shareText.substring(0, 80) + " " + shareUrl);
            else
                paramsToShare.setText(shareText + " " + shareUrl);

            // The title is the post subject, and the share URL is used as the url, title url and
            // site url alike.
            paramsToShare.setTitle(activity.postInfo.subject);
            paramsToShare.setUrl(shareUrl);
            paramsToShare.setTitleUrl(shareUrl);
            paramsToShare.setSiteUrl(shareUrl);

        }
        // SinaWeibo gets the same text, title and URL handling as TencentWeibo. Its image is a 500
        // by 500 URL built from the first image id rather than a loaded bitmap, and
        // SSOSetting(true) is applied first.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            platform.SSOSetting(true);

            if (activity.imgUrls.size() > 0) {
                paramsToShare.setImageUrl(ImageUrlBuilder.buildUrl(
                        activity.appContext,
                        R.string.comm_cut_img_url,
                        activity.imgUrls.get(0), 500, 500));
            }

            if (shareText != null && shareText.length() > 80)
                paramsToShare.setText(shareText.substring(0, 80) + " " + shareUrl);
            else
                paramsToShare.setText(shareText + " " + shareUrl);

            paramsToShare.setTitle(activity.postInfo.subject);
            paramsToShare.setUrl(shareUrl);
            paramsToShare.setTitleUrl(shareUrl);
            paramsToShare.setSiteUrl(shareUrl);

        }
    }
}
