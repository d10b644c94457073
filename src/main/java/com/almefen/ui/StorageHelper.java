/*
 * Decodes image files downsampled toward 480×800 and creates the app's storage folders. The
 * constructor sets the shared static appContext, which ensureAppDirectory reads, so an instance
 * must be built before that call. ensureAppDirectory makes a folder named after the app under
 * external storage, or under the system root when that path is null, plus a fixed-name subfolder,
 * and returns the subfolder.
 */
package com.almefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import selnotia.koudaits.R;

import java.io.File;

/**
 * 存储目录与图片解码工具类
 */
public class StorageHelper
{

    /**
     * Static and overwritten by every constructor call, so the most recent instance's context is
     * the one used.
     */
    public static Context appContext;

    // 系统根目录的路径
    private static String rootDir = Environment.getRootDirectory().getPath();

    // 获取的是外部存储设备的路径
    private static String externalDir = Environment
        .getExternalStorageDirectory().getPath();

    public StorageHelper(Context context)
    {
        super();
        appContext = context;
    }

    /**
     * Returns 1 when the image fits within the request. Otherwise it returns the smaller of the
     * rounded height and width ratios, so both sides stay near or above the target. E.g. a 1920
     * wide, 2400 high image against 480×800 gives height ratio 3 and width ratio 4, so the result
     * is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
        int reqWidth, int reqHeight)
    {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float)height
                / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath)
    {
        // 只返回图片的边界
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight, which the sample-size calculation
        // needs before the real decode.
        BitmapFactory.decodeFile(filePath, options);

        // 图片二次采样
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // 解码加载到内存中
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen sample size; the result is the
        // decoder's return value as is.
        return BitmapFactory.decodeFile(filePath, options);
    }

    public File ensureAppDirectory()
    {
        // 没有外部存储路径时改用系统根目录
        if (null == externalDir)
        {
            externalDir = rootDir;
        }

        // 以应用名称创建文件路径对象
        File appDir = new File(externalDir + "/"
            + appContext.getString(R.string.app_name));
        // 检查文件夹是否存在
        boolean isExists = appDir.exists();

        Log.e("路径path：", appDir.getPath() + "\n是否存在：" + isExists);
        if (!isExists)
        {
            // 根据File对象调用 mkdirs 方法创建对应的文件夹目录
            boolean isSuccess = appDir.mkdirs();
            Log.e("创建path：", "\n创建是否成功：" + isSuccess);
        }

        // 创建子目录
        File parentDirectory = new File(externalDir, getSubDirName());
        // 是否存在
        if (!parentDirectory.exists())
        {
            parentDirectory.mkdirs();
        }

        // The returned subfolder sits directly under externalDir, beside the app-named folder
        // rather than inside it.
        return parentDirectory;
    }

    // 子目录名称
    public static String getSubDirName()
    {
        return "sheguantong";
    }
}
