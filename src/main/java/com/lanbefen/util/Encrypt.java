package com.lanbefen.util;

import com.dallarel.util.ScvoException;

import java.io.UnsupportedEncodingException;

public class Encrypt {
	public static String doEncrypt(String src) throws ScvoException {
		try {

			byte[] DESkey = DESUtil.getKey();

			byte[] DESkeyEncode = doEncrypt_RSA(DESkey,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLL1Vmrs1qoij2q7G9tIXaRvfp9QgnHZpUx7T1s+LgyN3nlek59hHr/fZb7Wxm7fXrK0RW8+DFhgPdyGdL31QWxKnZg6GD+eqBjTUqIY1WdTKU6QAFJj7AXUfL4dVX/13R5Ef55u8VXJqTXzSHEmcghlEcUx1I0IlWf6UKkn4xXQIDAQAB");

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
		byte[] result = null;
		result = DESUtil.encrypt(src, key);
		return result;
	};

	public static byte[] doEncrypt_RSA(byte[] src, String key) throws Exception {

		byte[] result = null;
		result = RSAUtil.encryptByPublicKey(src, key);
		return result;
	};

}
