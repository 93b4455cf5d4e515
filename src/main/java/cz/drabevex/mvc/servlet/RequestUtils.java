package cz.drabevex.mvc.servlet;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Reads request parameters kept as a parameter map.
 */
public final class RequestUtils {

	private RequestUtils() {}

	/**
	 * @return the first value of the parameter, null when it is missing or blank
	 */
	public static String getStringParam(Map<String, String[]> params, String name) {
		String[] values = params != null ? params.get(name) : null;
		if (values == null || values.length == 0 || StringUtils.isBlank(values[0])) {
			return null;
		}
		return values[0];
	}

	/**
	 * " 12 " gives 12. A missing, blank or non-numeric value, or one out of int range, gives
	 * defaultValue.
	 */
	public static int getIntParam(Map<String, String[]> params, String name, int defaultValue) {
		String value = getStringParam(params, name);
		try {
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
