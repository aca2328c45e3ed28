/*
 * Builds the envelope that Decrypt.doDecrypt reads: a DES key from DESUtil.getKey encrypts the GBK
 * bytes of the text, and the key itself is RSA-encrypted with the public key in Global.URL. Both
 * are then Base64-encoded and joined by CRLF.
 */
package com.lanbefen.util;

import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.ScvoException;

import java.io.UnsupportedEncodingException;

public class Encrypt {
	public static String doEncrypt(String src) throws ScvoException {
		try {

			// The key is fetched first because the RSA step and the DES step must use the same
			// bytes, or the receiver could not decrypt the payload.
			byte[] DESkey = DESUtil.getKey();

			byte[] DESkeyEncode = doEncrypt_RSA(DESkey, Global.URL.RSAPublicKey);

			byte[] byteOfSrc = null;

			try {
				byteOfSrc = src.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			byte[] srcEncode = doEncrypt_DES(byteOfSrc, DESkey);

			// RSA-encrypted DES key and DES-encrypted payload, separated by CRLF
			String result = Convertor.Byte2Base64(DESkeyEncode) + "\r\n"
					+ Convertor.Byte2Base64(srcEncode);

			
			return result;
		} catch (Exception e) {
			throw new ScvoException(e,"加密错误");
		}
		
		
	};

	public static byte[] doEncrypt_DES(byte[] src, byte[] key) {
		return DESUtil.encrypt(src, key);
	};

	public static byte[] doEncrypt_RSA(byte[] src, String key) throws Exception {

		return RSAUtil.encryptByPublicKey(src, key);
	};

}
