package cz.drabevex.mvc.util;

public final class NumberUtils {

	private NumberUtils() {}

	/**
	 * @return true when both values are not null and equal
	 */
	public static boolean isSame(Object a, Object b) {
		// Two nulls are not the same.
		return a != null && b != null && a.equals(b);
	}

	public static boolean isNotZero(Number n) {
		return n != null && n.doubleValue() != 0;
	}
}
