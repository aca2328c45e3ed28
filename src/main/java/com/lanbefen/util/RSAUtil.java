/*
 * Parses a Base64 X.509 public key string into a Key and runs data through an RSA cipher in either
 * direction. The Base64 helpers serve both key parsing and callers that need bytes as text.
 */
package com.lanbefen.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA（RSA/ECB/PKCS1Padding）与 Base64 工具。公钥为 Base64 编码的 X.509 格式。
 */
public class RSAUtil {
	public static final String KEY_ALGORITHM = "RSA";
	public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

	// Base64 编码，不换行
	public static String encryptBASE64(byte[] src) {
		return Base64.getEncoder().encodeToString(src);
	}

	public static byte[] decryptBASE64(String src) {
		// Trimming lets a key with leading or trailing spaces or newlines decode, because the
		// basic decoder rejects whitespace.
		return Base64.getDecoder().decode(src.trim());
	}

	private static Key getPublicKey(String key) throws Exception {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(decryptBASE64(key));
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(spec);
	}

	// 用公钥加密
	public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(key));
		// With PKCS1 padding, one call accepts at most the key size in bytes minus 11, for example
		// 117 bytes for a 1024-bit key; longer data fails.
		return cipher.doFinal(data);
	}

	// 用公钥解密（服务器用私钥加密）
	public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getPublicKey(key));
		return cipher.doFinal(data);
	}
}
