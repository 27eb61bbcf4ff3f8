/*
 * Two static encoders that produce single-line Base64 text, the second after DES encryption of the
 * UTF-8 bytes.
 */
package com.drarilio.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 請求參數的封裝 : Base64 與 DES
 */
public class EncodeProcessor {

	public static String Base64(String data) {
		// NO_WRAP keeps the output on one line with no trailing newline.
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * @param key 8 characters
	 */
	public static String encryptDES(String data, String key) throws GeneralSecurityException {
		// PKCS5 padding always adds at least one byte, up to a multiple of 8: 5 data bytes become
		// 8 bytes (12 Base64 characters) and 8 bytes become 16 (24 characters).
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
