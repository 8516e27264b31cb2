/*
 * Converts strings to and from a scrambled Base64 form and builds hashed image file names. decrypt
 * and simpleDecrypt both Base64-decode first, and only decrypt also rewrites every third byte.
 * encrypt only URL-encodes, so it is not decrypt's counterpart.
 */
package com.landalio.voice_assistant.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class EncryptDecrypt {
    /**
     * After Base64 decoding, every third byte (index 0, 3, 6, …) has its two nibbles swapped, e.g.
     * 0x9A becomes 0xA9. Adjacent bytes are then swapped, so 0x9A,0x41 becomes 0xA9,0x41 and then
     * 0x41,0xA9. Empty or null input returns "".
     */
    public static String decrypt(String str) {
        if (!TextUtils.isEmpty(str)) {
            byte[] bytes = Base64.decode(str);
            for (int i = 0; i < bytes.length; i+=3) {
				byte i1 = (byte) (bytes[i] & 0x0f);
				byte i2=(byte)(bytes[i] & 0x70);
				byte i3=(byte)(bytes[i] & 0x80);										
                bytes[i] = (byte)((i1<<4)|(i2>>4)|(i3 == (byte) 0x80?8:0));
            }

            for (int i = 0; i < bytes.length - 1; i+=2) {
                byte b1 = bytes[i];
                byte b2 = bytes[i + 1];
                bytes[i] = b2;
                bytes[i + 1] = b1;
            }
            String str1 = null;
            try {
                str1 = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return str1;
        }
        return "";
    }

    /**
     * Strips every '*' and URL-encodes the rest as UTF-8, so "a b*" becomes "a+b".
     */
    public static String encrypt(String str) {
        if (TextUtils.isEmpty(str)) return "";
        String reStr = "";
        try {
            reStr = URLEncoder.encode(str.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return reStr;
    }

	/**
	 * 简单解密，两两交换内容
	 * @param str
	 * @return
	 */
    public static String simpleDecrypt(String str){
    	// Reverses simpleEncrypt by swapping the same byte pairs after Base64 decoding.
    	if (!TextUtils.isEmpty(str)) {
            byte[] bytes = Base64.decode(str);
            for (int i = 0; i < bytes.length - 1; i+=2) {
                byte b1 = bytes[i];
                byte b2 = bytes[i + 1];
                bytes[i] = b2;
                bytes[i + 1] = b1;
            }
            String str1 = null;
            try {
                str1 = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return str1;
        }
        return "";
    }
    
    /**
	 * 简单加密，两两交换内容
	 * @param str
	 * @return
	 */
    public static String simpleEncrypt(String str){
    	byte[] bytes = null;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
    	// With an odd byte count the last byte stays where it is: "abc" becomes "bac".
    	for (int i = 0; i < bytes.length - 1; i+=2) {
    		byte b1 = bytes[i];
    		byte b2 = bytes[i + 1];
    		bytes[i] = b2;
    		bytes[i + 1] = b1;
    	}
    	String str1 = Base64.encode(bytes);
    	return str1;
    }

    /**
     * Uses the platform default charset for the bytes. The 32-digit hex digest is written twice,
     * then "." and IMAGE_SUFFIX are added, giving 64 hex characters followed by ".image". Any
     * exception returns null.
     */
    public static String getMD5(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            String bigInt = getHashString(digest);
            String filename = bigInt + bigInt + "." + FilePathConstant.IMAGE_SUFFIX;
            return filename;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes two hex digits per byte so leading zeros are kept (0x0A becomes "0a"). The & 0xf mask
     * clears the sign that >> carries into negative bytes.
     */
    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString().toLowerCase();
    }
}
