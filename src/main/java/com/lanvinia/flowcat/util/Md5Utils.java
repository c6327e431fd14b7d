/*
 * Hashes the UTF-8 bytes of a non-null string with MD5 and writes the 16-byte digest as 32
 * lowercase hex characters; the checked exceptions become RuntimeException because MD5 and UTF-8
 * are always present on Java platforms.
 */
package com.lanvinia.flowcat.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Utils {

    // 返回UTF-8字符串的MD5，32位小写十六进制
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                int value = b & 0xff;
                // Pads single-digit values: 10 gives "0a", not "a".
                if (value < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
