/*
 * Formats the current time as text, building a new formatter on each call so that no
 * SimpleDateFormat instance is shared between threads.
 */
package com.soldedor.fm086.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 杂项工具。
 */
public class Utils {

    /** 当前时间，格式 yyyy-MM-dd HH:mm:ss（addTime / uploadtime 参数用）。 */
    public static String getCurrentTime2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
