// Plain stand-in for ShareSDK's OnekeyShare: keeps what the setters give; show() lets the user pick
// a platform (unless one was set) or the app's own entry, runs the customize callback and reports
// the share to the PlatformActionListener as completed. Nothing is sent anywhere.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare implements DialogInterface.OnClickListener {

    private static final int ACTION_SHARE = 9;
    private static final String[] PLATFORMS = { SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME, QQ.NAME,
            WechatMoments.NAME };

    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizer;
    private String customerLabel;
    private View.OnClickListener customerListener;

    public void setTitle(String s) { values.put("title", s); }
    public void setTitleUrl(String s) { values.put("titleUrl", s); }
    public void setText(String s) { values.put("text", s); }
    public void setImageUrl(String s) { values.put("imageUrl", s); }
    public void setImagePath(String s) { values.put("imagePath", s); }
    public void setUrl(String s) { values.put("url", s); }
    public void setComment(String s) { values.put("comment", s); }
    public void setSite(String s) { values.put("site", s); }
    public void setSiteUrl(String s) { values.put("siteUrl", s); }
    public void setVenueName(String s) { values.put("venueName", s); }
    public void setVenueDescription(String s) { values.put("venueDescription", s); }
    public void setLatitude(float f) { values.put("latitude", f); }
    public void setLongitude(float f) { values.put("longitude", f); }
    public void setSilent(boolean b) { values.put("silent", b); }
    public void setNotification(int icon, String title) { values.put("notification", title); }

    public void setPlatform(String name) {
        platform = name;
    }

    public void setCallback(PlatformActionListener l) {
        callback = l;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback c) {
        customizer = c;
    }

    /** Adds the app's own entry to the platform list. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener l) {
        // The logo bitmap is not kept or shown, unlike ShareSDK, which shows it beside the label
        // in the platform list.
        customerLabel = label;
        customerListener = l;
    }

    public void show(Context context) {
        if (platform != null) {
            share(platform);
            return;
        }
        String[] items = PLATFORMS;
        if (customerLabel != null) {
            items = new String[PLATFORMS.length + 1];
            System.arraycopy(PLATFORMS, 0, items, 0, PLATFORMS.length);
            items[PLATFORMS.length] = customerLabel;
        }
        new AlertDialog.Builder(context).setTitle("分享").setItems(items, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < PLATFORMS.length)
            share(PLATFORMS[which]);
        else if (customerListener != null)
            customerListener.onClick(((AlertDialog) dialog).getListView());
    }

    /**
     * Unlike ShareSDK, which sends the share to the platform and calls onComplete only once it
     * succeeds (onError or onCancel otherwise), this stub sends nothing and reports completion at
     * once; the customizer also gets an empty ShareParams rather than one filled from the setters'
     * values.
     */
    private void share(String name) {
        Platform p = new Platform(name);
        if (customizer != null)
            customizer.onShare(p, new Platform.ShareParams());
        if (callback != null)
            callback.onComplete(p, ACTION_SHARE, new HashMap<String, Object>());
    }
}
