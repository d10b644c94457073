/*
 * For WechatMoments shares, sets share type 4, the launcher icon as image data and a URL built
 * from the more_info_url resource. For SinaWeibo shares, turns on SSOSetting. Parameters for other
 * platforms are left as given.
 */
package selnotia.basic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import selnotia.koudaits.R;

class UserRegistShareAppShareCallback implements ShareContentCustomizeCallback
{
    final UserRegistShareAppActivity activity;
    UserRegistShareAppShareCallback(UserRegistShareAppActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams params)
    {
        if(platform.getName().equals(cn.sharesdk.wechat.moments.WechatMoments.NAME))
        {
            params.setShareType(4);
            // The icon is decoded from resources again on every Moments share.
            Bitmap logo_bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            params.setImageData(logo_bmp);
            params.setUrl(com.eltevio.dgc.ImageUrlBuilder.buildUrl(activity, R.string.more_info_url));
        }
        if(platform.getName().equals(cn.sharesdk.sina.weibo.SinaWeibo.NAME))
            platform.SSOSetting(true);
    }
}
