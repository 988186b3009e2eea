package com.solreria.server.mc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

/**
 * MC utils.
 */
public class McUtils {

	/**
	 * Make a random guest ID.
	 * @return the UUID
	 */
	public static String uuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Make the MD5 digest of a text.
	 * @param text the text (UTF-8)
	 * @return lower-case hex digest
	 */
	public static String MD5( String text ) {
		try {
			byte[] digest = MessageDigest.getInstance( "MD5").digest( text.getBytes( StandardCharsets.UTF_8));
			return HexFormat.of().formatHex( digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException( e);
		}
	}
}
