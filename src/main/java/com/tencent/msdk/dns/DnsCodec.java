/*
 * Converts text to DES-encrypted lowercase hex and back using the key's UTF-8 bytes, and checks
 * strings for dotted IPv4 form.
 */
package com.tencent.msdk.dns;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The HTTP DNS protocol's cipher: the domain and the answer are DES-encrypted with the DNS key
 * (its first 8 bytes) and sent as hex text.
 */
public final class DnsCodec {
	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	public static String encode(String text, String key) {
		byte[] data = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key);
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two hex digits, and & 0xff maps negative bytes into 0..255, so -1
		// prints as ff. A 5-byte text pads to one 8-byte block, which gives 16 hex characters.
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static String decode(String hex, String key) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// A pair that is not hex throws NumberFormatException; a wrong block length or bad
			// padding fails later in crypt.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(crypt(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
	}

	static boolean isIp(String text) {
		return text != null && IPV4.matcher(text).matches();
	}

	private static byte[] crypt(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 key bytes and rejects shorter keys; that error and every
			// other crypto error come out as IllegalArgumentException.
			cipher.init(mode, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
