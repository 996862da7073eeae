/*
 * Checks whether a string is an 11-digit mobile number, using one precompiled pattern that every
 * call reuses.
 */
package com.soldedor.fm086.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验。
 */
public class TelNumMatch {

    /**
     * e.g. 13800000001 matches; 12800000001 (second digit 2) and 1380000000 (10 digits) do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 中国大陆 11 位手机号（1 开头，第二位 3-9）。 */
    public static boolean isValidPhoneNumber(String number) {
        return MOBILE.matcher(number).matches();
    }
}
