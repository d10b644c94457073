/*
 * Stores itself in a static field when created, so code without a Context can reach the
 * application object.
 */
package com.eltevio.dgc;

import android.app.Application;
import android.content.Context;

/**
 * 应用对象，记下自己，供没有 Context 在手的代码（请求、偏好设置）使用。
 * selnotia.global.SelnotiaApplication 继承它。
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here; both getters return null until onCreate has run.
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
