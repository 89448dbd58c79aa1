/*
 * Both digests share one routine. The checked exceptions it catches cannot occur on a standard
 * Java platform, which must provide MD5, SHA-1 and UTF-8, so they are rethrown unchecked.
 */
package com.briralix.fleetadsdk.lib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类: MD5 and SHA-1 digests of a UTF-8 string as lower-case hex.
 */
public class Encrypt {

	public static String Md5(String text) {
		return digest("MD5", text);
	}

	public static String SHA(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Each byte gives two hex digits, high nibble first; the masks undo sign
				// extension, so byte -1 (0xFF) gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
