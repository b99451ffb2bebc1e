package com.dorsaza.codec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, as the cuff's handshake uses it.
 */
public class AESCrypt {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] data)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
