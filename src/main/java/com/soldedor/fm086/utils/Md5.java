/*
 * Hashes the text's UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits, giving
 * 32 characters. b & 0xff stops negative bytes from being sign-extended.
 */
package com.soldedor.fm086.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：32 位小写十六进制（UTF-8 字节），与服务器的 rcode 对比时大小写一致。
 */
public class Md5 {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
