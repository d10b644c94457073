/*
 * Looks up resource ids by name through reflection on the app's generated R inner classes. The
 * static block loads each R$ class by the package name of the application context; one missing
 * class stops the loading, leaving it and every later one null. getResId reads the named public
 * static int field, returning -1 when the field lookup fails and throwing when the class itself
 * was never loaded. Only attribute ids are exposed publicly.
 */
package com.ixmerel.tools.util;

import android.content.Context;

import com.eltevio.dgc.MainApplication;

import java.lang.reflect.Field;

/**
 * R文件访问工具类
 */
public class ResourceUtils {
    /**
     * Read when the class loads, so the application context must already exist before first use.
     */
    private static Context appContext = MainApplication.getAppContext();
    private static Class<?> drawableClass = null;
    private static Class<?> layoutClass = null;
    private static Class<?> idClass = null;
    private static Class<?> animClass = null;
    private static Class<?> styleClass = null;
    private static Class<?> stringClass = null;
    private static Class<?> arrayClass = null;

    private static Class<?> attrsClass = null;
    private static Class<?> styleableClass = null;

    static {
        try {
            drawableClass = Class.forName(appContext.getPackageName()
                    + ".R$drawable");
            layoutClass = Class.forName(appContext.getPackageName()
                    + ".R$layout");
            idClass = Class.forName(appContext.getPackageName() + ".R$id");
            animClass = Class.forName(appContext.getPackageName() + ".R$anim");
            styleClass = Class.forName(appContext.getPackageName() + ".R$style");
            stringClass = Class.forName(appContext.getPackageName()
                    + ".R$string");
            arrayClass = Class.forName(appContext.getPackageName() + ".R$array");
            attrsClass = Class.forName(appContext.getPackageName() + ".R$attr");
            styleableClass = Class.forName(appContext.getPackageName()
                    + ".R$styleable");
        } catch (ClassNotFoundException e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * 根据资源的名字获取资源的id
     *
     * @param resClass 资源类
     * @param name     资源名字
     * @return 资源id
     */
    private static int getResId(Class<?> resClass, String name) {
        if (null == resClass) {
            Logger.log("getRes(null," + name + ")");
            throw new IllegalArgumentException(
                    "ResClass is not initialized. Please make sure you have "
                            + "added neccessary resources. Also make sure you have "
                            + appContext.getPackageName()
                            + ".R$* configured in obfuscation. field="
                            + name);
        }

        try {
            Field field = resClass.getField(name);
            // For a static field, getInt ignores its object argument, so passing the name works; a
            // missing field or one that is not an int goes to the catch.
            return field.getInt(name);
        } catch (Exception e) {
            Logger.log("getRes(" + resClass.getName() + ", "
                    + name + ")");
            Logger.log(
                    "Error getting resource. Make sure you have copied all resources "
                            + "(res/) from SDK to your project. ");
            Logger.error(e.getMessage(), e);
        }
        // Reached only after a failed field lookup has been logged.
        return -1;
    }

    public static int getAttrId(String attrName) {
        // For example, getAttrId("x") reads R$attr.x, or throws if R$attr did not load.
        return getResId(attrsClass, attrName);
    }


}
