/*
 * Static helpers over Android system services: they report the platform SDK level, ask the media
 * scanner to index a file, and put plain text on the clipboard.
 */
package com.ixmerel.tools.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * 设备相关的小工具
 */
public class DeviceUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** 让媒体库收录新保存的文件，相册里才看得到 */
    public static void scanFile(Context context, String path) {
        // The broadcast carries a file Uri built from the path; the path is not checked for
        // existence before sending.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip. The label "text" only describes the clip and is not
        // its content.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
