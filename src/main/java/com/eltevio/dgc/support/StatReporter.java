/*
 * Writes one log line per page event; for example, report("home", "open", null) from MainActivity
 * logs "stat MainActivity page:home open null".
 */
package com.eltevio.dgc.support;

import android.content.Context;

import com.ixmerel.tools.util.Logger;

/**
 * 页面访问统计：这一版没有统计服务，只记日志。
 */
public class StatReporter {
    final Context context;

    public StatReporter(Context context) {
        this.context = context;
    }

    public void report(String pageId, String label, String extra) {
        Logger.log("stat " + context.getClass().getSimpleName() + " page:" + pageId + " " + label + " " + extra);
    }
}
