/*
 * Creates files in an app folder on external storage and reads Properties from assets. Failures
 * are logged and come back as a null file or an empty Properties object instead of as exceptions.
 */
package com.ixmerel.tools.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileUtils {

    /**
     * Computed once, when the class loads.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory() + "/";
    public static String appFolder = "wTools";


    public static File getAppDir() {
        File appDir = new File(externalRoot + appFolder);
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            appDir.mkdir();
        }
        return appDir;

    }

    public static String getAppFilePath(String fileName) {
        // The path is built from getAppDir's name, so calling this also creates the folder.
        return externalRoot + getAppDir().getName() + "/" + fileName;
    }

    public static File createFile(String fileName) {
        String path = getAppDir().getPath() + "/" + fileName;
        File file = new File(path);
        try {
            if (!file.exists()) {
                // A file that already exists is returned as is; createNewFile returning false
                // gives null.
                if (!file.createNewFile()) {
                    Logger.log("创建文件失败");
                    file = null;
                }

            }
        } catch (IOException e) {
            Logger.error(e.getMessage(), e);
            file = null;
        }
        return file;
    }

    public static Properties loadProperties(Context context, String propertiesName) {
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open(propertiesName);
            try {
                props.load(in);
            } finally {
                // Closed in finally even when load throws.
                in.close();
            }
        } catch (IOException e) {
            Logger.error(e.getMessage(), e);
        }
        return props;
    }
}
