/*
 * Joins the items into one text with the separator between them, taking the separator first.
 */
package cz.drabevex.mvc.util;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public final class TextUtils {

	private TextUtils() {}

	public static String join(String separator, Collection<?> items) {
		return StringUtils.join(items, separator);
	}
}
