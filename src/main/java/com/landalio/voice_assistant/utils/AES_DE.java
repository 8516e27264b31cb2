/*
 * Encrypts and decrypts strings with AES-128 for storage, writing and reading Base64 text through
 * the app's Base64 helper. Both directions build their key with getKey, so decrypt only recovers
 * text that was encrypted with the same key string.
 */
package com.landalio.voice_assistant.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values kept in the local database (the USER row's uid). The key text is taken as UTF-8
 * bytes, cut or padded with zeros to 16 bytes (AES-128); the cipher is AES/ECB/PKCS5Padding and
 * the stored text is the Base64 of the cipher bytes.
 */
public class AES_DE {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * For example, a 20-byte key keeps only bytes 0 to 15, and a 5-byte key fills bytes 0 to 4 and
	 * leaves bytes 5 to 15 at 0.
	 */
	private static SecretKeySpec getKey(String key) throws GeneralSecurityException {
		byte[] keyBytes = new byte[16];
		byte[] src;
		try {
			// Every Java platform must support UTF-8, so this branch only turns the checked
			// exception into the declared one.
			src = key.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		return new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * Reverses encrypt. Throws when the text is not Base64 or was not written with this key.
	 */
	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		// Base64.decode throws on malformed text before the cipher runs; a wrong key or damaged
		// cipher text fails in doFinal instead, usually on the padding check.
		return new String(cipher.doFinal(Base64.decode(data)), "UTF-8");
	}

	/**
	 * Base64 of the cipher text; null stays null (nothing to store).
	 */
	public static String encrypt(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			// AES/ECB/PKCS5Padding is present on every platform the app runs on.
			throw new IllegalStateException(e);
		}
	}
}
