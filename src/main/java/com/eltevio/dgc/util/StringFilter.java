package com.eltevio.dgc.util;

/**
 * 去掉输入里不能发给服务器的字符（引号、尖括号、反斜杠、&）和首尾空白
 */
public class StringFilter {

    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        // Example: " a<b>&\"c' " becomes " abc " after removal and "abc" after trimming. A null
        // input is returned as null.
        return text.replaceAll("[\\\\'\"<>&]", "").trim();
    }
}
