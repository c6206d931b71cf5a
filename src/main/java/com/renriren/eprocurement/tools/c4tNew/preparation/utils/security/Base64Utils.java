package com.renriren.eprocurement.tools.c4tNew.preparation.utils.security;

import java.util.Base64;

/**
 * Base64 text of keys and wrapped keys.
 */
public class Base64Utils {

	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks in the text, as a key in the tender XML may have, are skipped.
	 */
	public static byte[] base64Decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
