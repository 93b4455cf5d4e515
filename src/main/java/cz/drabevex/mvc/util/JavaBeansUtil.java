package cz.drabevex.mvc.util;

import org.apache.commons.lang.StringUtils;

public final class JavaBeansUtil {

	private JavaBeansUtil() {}

	/**
	 * @return false for null, a zero number and blank text
	 */
	public static boolean isNotEmpty(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Number) {
			// Compared as double, so 0, 0L and 0.0 all count as empty. NaN counts as a value.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof CharSequence) {
			return StringUtils.isNotBlank(value.toString());
		}
		// Any other object counts as a value, an empty collection included.
		return true;
	}

	/**
	 * "CustomerNote" gives "customerNote".
	 */
	public static String getFirstLowercaseName(String name) {
		return StringUtils.uncapitalize(name);
	}
}
