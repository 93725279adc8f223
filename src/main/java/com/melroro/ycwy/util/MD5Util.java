/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, wrapping any
 * checked exception in a RuntimeException.
 */
package com.melroro.ycwy.util;

import java.security.MessageDigest;

public class MD5Util {

    // 32位小写md5
    public static String md5(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255 so %02x always yields two
                // digits, e.g. -1 gives ff and 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
