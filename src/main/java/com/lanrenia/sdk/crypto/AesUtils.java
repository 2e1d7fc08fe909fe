/*
 * Encrypts and decrypts strings with AES, using the bytes of the key string directly as the key,
 * and exchanges ciphertext as Base64 with no line wrapping. Both directions build the key through
 * getKey and use the same cipher transformation, so text from encrypt decrypts only with the same
 * key string.
 */
package com.lanrenia.sdk.crypto;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Title: AesUtils
 * @Package com.lanrenia.sdk.crypto
 */

public class AesUtils {

    public static String encrypt(String key, String data) {
        byte[] byteMi = null;
        try {
            Key k = getKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            // getBytes() uses the platform default charset, and decrypt rebuilds the text with new
            // String(), which uses the same default, so both sides need matching defaults for
            // non-ASCII text.
            byteMi = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //密文:可使用Base64、Hex继续加密或封装数据
        String stringMi = Base64.encodeToString(byteMi, Base64.NO_WRAP);
        return stringMi;
    }

    public static String decrypt(String key, String data) {

        byte[] byteMing = null;
        try {
            Key k = getKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, k);
            // Any failure here, such as a wrong key or bad padding, is only printed and leaves
            // byteMing null, so decrypt returns null instead of throwing.
            byteMing = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //明文
        String stringMing = byteMing == null ? null : new String(byteMing);
        return stringMing;
    }

    private static Key getKey(String key) throws Exception {
        try {
            // The key string's raw bytes become the key, so they must be 16, 24 or 32 bytes long,
            // or cipher.init rejects the key.
            Key k = new SecretKeySpec(key.getBytes(), "AES");
            return k;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
