package cz.drabevex.mvc.util;

/**
 * Maps bean properties to SQL columns.
 */
public final class ColumnUtils {

	private ColumnUtils() {}

	/**
	 * "firstName" gives "first_name", "customer.firstName" gives "customer.first_name".
	 */
	public static String getColumnNameForProperty(String property) {
		StringBuilder sb = new StringBuilder();
		for (char ch : property.toCharArray()) {
			// Every uppercase letter gets its own underscore: "URL" gives "_u_r_l". Dots pass
			// through unchanged.
			if (Character.isUpperCase(ch)) {
				sb.append('_').append(Character.toLowerCase(ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * A plain identifier is put in double quotes; an expression such as "coalesce(a,b)" or
	 * "t.name" is returned as it is.
	 */
	public static String getDelimitedColumn(String column) {
		// Only a plain identifier is quoted: "first_name" gives "\"first_name\"". Anything with a
		// dot or parenthesis is left alone.
		return column.matches("[A-Za-z_][A-Za-z0-9_]*") ? "\"" + column + "\"" : column;
	}
}
