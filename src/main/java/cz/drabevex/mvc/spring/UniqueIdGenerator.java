package cz.drabevex.mvc.spring;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates random identifiers made of letters and digits. Thread safe.
 */
public class UniqueIdGenerator {

	private static final char[] CHARS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	/**
	 * SecureRandom is safe for concurrent use, which makes one shared generator thread safe.
	 */
	private final Random random = new SecureRandom();

	/**
	 * @param n length of the identifier
	 * @return n random letters and digits
	 */
	public String generateId(int n) {
		// An n of 0 gives an empty string. A negative n throws NegativeArraySizeException.
		final char[] id = new char[n];
		for (int i = 0; i < n; i++) {
			id[i] = CHARS[random.nextInt(CHARS.length)];
		}
		return new String(id);
	}
}
