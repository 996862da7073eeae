/*
 * Returns true at the first char whose Unicode script is HAN; an empty string gives false.
 */
package com.soldedor.fm086.utils;

/**
 * 判断文字里是否有汉字。
 */
public class IsChineseOrNot {

    /** 含有至少一个汉字（CJK 统一表意文字）时为 true。 */
    public static boolean isChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
