/*
 * Encrypts and decrypts strings under a text key, both directions deriving the same 256-bit AES
 * key from it, so a value must be read back with the same key string it was written with.
 */
package com.dalrezo.encryption;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (GCM) with a text key: the key is the SHA-256 of the text. The cipher text is the random IV
 * followed by the encrypted bytes, in Base64. Decrypting with another key throws.
 */
public class AESCryptoTool {

	static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * GCM's 12-byte nonce; decrypt takes exactly this many leading bytes as the IV, so encrypt and
	 * decrypt must agree on it.
	 */
	static final int IV_LENGTH = 12;
	/**
	 * The 16-byte tag is appended by doFinal; an altered text or another key fails the tag check.
	 */
	static final int TAG_BITS = 128;

	static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on every call makes the same text encrypt differently each time, and GCM
		// needs an IV never reused under one key.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		// Example: 5 bytes of text give 12 + 5 + 16 = 33 bytes, which Base64 writes as 44
		// characters without line breaks.
		return Base64.encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array(), Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws Exception {
		byte[] data = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		// Decrypts everything after the IV, tag included; input under 28 decoded bytes cannot hold
		// IV and tag and throws.
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}
}
