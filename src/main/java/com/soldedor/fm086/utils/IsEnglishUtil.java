/*
 * Returns false at the first char above 0x7F, so one Chinese character is enough; an empty string
 * gives true.
 */
package com.soldedor.fm086.utils;

/**
 * 判断查询词是英文（英译汉）还是中文（汉译英）。
 */
public class IsEnglishUtil {

    /** 全部是 ASCII 字符（字母、数字、空格、符号）时为 true。 */
    public static boolean isEnglish(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (word.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }
}
