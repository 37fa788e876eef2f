/*
 * Encrypts and decrypts strings sent to and from the server with AES in CBC mode. encode and
 * decode are inverses only while both sides share KEY and the framing: a 16-byte IV, then the
 * cipher text, all Base64 without line breaks. Instances hold no state, so one object can serve
 * any number of calls.
 */
package com.norsalio.sankong.action;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * CrytoTools { 与服务器交互数据的加密解密 }
 * AES/CBC/PKCS5Padding with a key fixed in this class; the random IV goes in front of the cipher
 * text and the whole is sent as Base64, which has no character that XML or
 * ServerMutual.commonHandlerResult would change.
 */
public class CrytoTools {

	/**
	 * 16 ASCII bytes, so the cipher runs as AES-128.
	 */
	private static final byte[] KEY = "SanKong#2014@Key".getBytes();
	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

	public CrytoTools() {
	}

	public String encode(String text) throws Exception {
		byte[] iv = new byte[16];
		// A fresh random IV on every call means the same text encodes to different output each
		// time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		// UTF-8 here matches the charset decode uses to rebuild the string.
		byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decode(String cipherText) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// The first 16 decoded bytes are the IV. Input that decodes to fewer than 16 bytes throws
		// here rather than returning a value.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}
}
