package com.bridevia.classes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * The MD5 digest of the UTF-8 text as 32 lowercase hex digits.
	 */
	public static String get(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// "& 0xff" makes the signed byte non-negative, so -1 prints "ff", and %02x pads 10 to
			// "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
