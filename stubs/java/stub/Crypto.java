package stub;

import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The app's wire encryption, server side. A message is two lines joined by CRLF:
 * Base64(RSA/ECB/PKCS1Padding(8-byte DES key)) and Base64(DES(GBK text)).
 * The app encrypts its key with the public key; the server answers with its key
 * encrypted by the private key, which the app decrypts with the public key.
 */
public class Crypto {

	static final Charset GBK = Charset.forName("GBK");
	private static final String RSA = "RSA/ECB/PKCS1Padding";

	private final KeyPair keys;

	public Crypto() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		keys = g.generateKeyPair();
	}

	/** Base64 of the X.509 public key, as Global.URL.RSAPublicKey holds it. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	// 请求: 私钥解出 DES 密钥, 再解出 GBK 文本
	public String decode(String message) throws Exception {
		String[] lines = message.trim().split("\r?\n");
		Cipher rsa = Cipher.getInstance(RSA);
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] key = rsa.doFinal(Base64.getDecoder().decode(lines[0].trim()));
		return new String(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(lines[1].trim())), GBK);
	}

	// 回复: 新 DES 密钥, 用私钥加密
	public String encode(String text) throws Exception {
		byte[] key = KeyGenerator.getInstance("DES").generateKey().getEncoded();
		Cipher rsa = Cipher.getInstance(RSA);
		rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
		Base64.Encoder b64 = Base64.getEncoder();
		return b64.encodeToString(rsa.doFinal(key)) + "\r\n"
				+ b64.encodeToString(des(Cipher.ENCRYPT_MODE, key, text.getBytes(GBK))) + "\r\n";
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("DES");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return c.doFinal(data);
	}
}
