/*
 * Generates random DES keys and encrypts or decrypts byte arrays with them. toKey rebuilds a
 * SecretKey from the raw key bytes on every call, so callers only ever pass byte arrays.
 */
package com.lanbefen.util;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（DES/ECB/PKCS5Padding）工具，每次请求生成新的 8 字节密钥。
 */
public class DESUtil {
	public static final String ALGORITHM = "DES";

	public static byte[] getKey() throws Exception {
		return KeyGenerator.getInstance(ALGORITHM).generateKey().getEncoded();
	}

	private static SecretKey toKey(byte[] key) throws Exception {
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key));
	}

	public static byte[] encrypt(byte[] src, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
			return cipher.doFinal(src);
		} catch (Exception e) {
			// Any failure, such as a key shorter than eight bytes, is rethrown unchecked, while
			// decrypt lets its checked exceptions through.
			throw new IllegalStateException(e);
		}
	}

	public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		return cipher.doFinal(src);
	}
}
