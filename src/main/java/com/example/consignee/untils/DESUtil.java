/*
 * Encrypts a string with DES and returns the encoded ciphertext. Every failure, including a null
 * argument or a key shorter than 8 bytes, comes out as a RuntimeException.
 */
package com.example.consignee.untils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

	/**
	 * DES加密(ECB, PKCS5Padding)，密钥取key的前8个字节，结果为Base64字符串
	 */
	public static String encrypt(String data, String key) {
		try {
			DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			// PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of UTF-8 give 8 bytes of
			// ciphertext, 8 bytes give 16.
			return Base64Utils.encodeByByte(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
