package com.telnolia.commons.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the database passwords kept encoded in configuration.
 */
public final class PasswordManager {

	/**
	 * No instances needed.
	 */
	private PasswordManager() {
	}

	/**
	 * Decode a password.
	 * @param algorithm the encoding of {@code password}, only "BASE64" is known
	 * @param password the encoded password
	 * @return the decoded password
	 * @throws IllegalArgumentException on an unknown algorithm
	 */
	public static String decodePassword(final String algorithm, final String password) {
		if (!"BASE64".equals(algorithm)) {
			throw new IllegalArgumentException("Unknown password algorithm: " + algorithm);
		}
		return new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
	}
}
