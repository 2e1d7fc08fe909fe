/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes with one shared MessageDigest, giving
 * 32 characters.
 */
package com.lanrenia.sdk.crypto2;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static MessageDigest digest;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");	
		} catch (NoSuchAlgorithmException e) {
			Log.e("Md5", "Get MD5 Digest failed.");
		}
    }

	private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
	        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	public static String md5(String input) {

        try {
            digest.update(input.getBytes("UTF-8"));
            // digest() also resets the digest, so the next call starts from empty input.
            return toHex(digest.digest());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	 private static String toHex(byte[] bytes) {  
	      
	   StringBuilder ret = new StringBuilder(bytes.length * 2);  
	   for (int i = 0; i < bytes.length; i++) {
	        // Masking before the shift drops sign extension: byte 0xAB (-85) gives high nibble
	        // 0xA, written 'a', and low nibble 0xB, written 'b', so the pair reads "ab".
	        ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
	        ret.append(HEX_DIGITS[bytes[i] & 0xf]);  
	    }
	    return ret.toString();  
	 }
}
