/*
 * Collects request parameters in two insertion-ordered maps. Text values go to fields and File
 * values go to files, so callers can read each group in the order it was added.
 */
package com.ixmerel.tools.http;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 请求参数：键值交替传入，值是 File 的作为文件上传，其余按文字发送。
 */
public class RequestParams {
    public final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
    public final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

    public void addParams(Object... kv) {
        // Reads key and value pairs. If an odd number of arguments is passed, the last key has no
        // value and is dropped, because i + 1 must stay in range. A repeated key replaces the
        // earlier value but keeps its first position.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] instanceof File) {
                files.put("" + kv[i], (File) kv[i + 1]);
            } else {
                // String concatenation turns any key or value into text, so a null becomes the
                // text "null".
                fields.put("" + kv[i], "" + kv[i + 1]);
            }
        }
    }
}
