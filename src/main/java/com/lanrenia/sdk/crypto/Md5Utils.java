/*
 * Produces lowercase hex MD5 digests of UTF-8 strings, using one MessageDigest that is created
 * once when the class loads. md5Half returns the 16 middle characters of that 32-character hex
 * string.
 */
package com.lanrenia.sdk.crypto;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Title: Md5Utils
 * @Package com.lanrenia.sdk.crypto
 */

public class Md5Utils {

    private static final char[] HEX_DIGITS =  {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    /**
     * Every call shares this one instance, which is why md5 is synchronized; digest() resets it
     * after each hash, so no state carries over to the next call.
     */
    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("Md5", "Get MD5 Digest failed.");
        }
    }

    public static synchronized String md5(String content) {
        try {
            digest.update(content.getBytes("UTF-8"));
            return toHex(digest.digest());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two hex characters, high nibble first: 0x3C gives '3' then 'c'.
            // Masking with 0xf0 before the shift keeps a negative byte from sign-extending into an
            // index above 15.
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0xf]);
        }

        return ret.toString();
    }

    // 取MD5摘要的第8~23位
    public static String md5Half(String content) {
        // 返回 substring中i1~i2-1 的字符串 (范围从i1~i2-1)
        return md5(content).substring(8, 24);
    }


}
