/*
 * Undoes the two-line envelope built by Encrypt.doEncrypt: the first Base64 line is RSA-decrypted
 * with the public key in Global.URL to get a DES key. That key decrypts the second line, and the
 * result is read as GBK text. Any failure is logged and rethrown as ScvoException.
 */
package com.lanbefen.util;

import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;
import com.dallarel.util.ScvoException;

import java.util.Arrays;

public class Decrypt {
	public static String doDecrypt(String result) throws ScvoException {
		try {

			// First line: RSA-encrypted DES key; second line: DES-encrypted payload
			String[] tmp = result.split("\r\n");
			String DESKeyEncode = tmp[0];
			String srcEncode = tmp[1];

			byte[] DESKey = doDecrypt_RSA(Convertor.Base642Byte(DESKeyEncode), Global.URL.RSAPublicKey);

			byte[] srcByte = doDecrypt_DES(Convertor.Base642Byte(srcEncode),
					DESKey);

			String src = new String(srcByte, "GBK");

			return src;
		} catch (Exception e) {
			Debug.println(Debug.SCOPE_ERROR, Arrays.toString(e.getStackTrace()));
			throw new ScvoException(e, "网络解密错误!", true);
		}
	};

	public static byte[] doDecrypt_DES(byte[] src, byte[] key) throws Exception {
		return DESUtil.decrypt(src, key);
	};

	public static byte[] doDecrypt_RSA(byte[] src, String key) throws Exception {
		return RSAUtil.decryptByPublicKey(src, key);
	};

}
