/*
 * Conversions between stored values and the texts of input fields.
 */
package eelk.koguja.lib.util;

import java.sql.Date;

public final class Util {
	private Util() {
	}

	/** A value to display: null becomes an empty text. */
	public static String d(final String value) {
		return value == null ? "" : value;
	}

	/** A field's text to store: blank becomes null, anything else is trimmed. */
	public static String c(final String text) {
		return text == null || text.isBlank() ? null : text.trim();
	}

	/** A field's text as a date (yyyy-mm-dd): blank becomes null; IllegalArgumentException when it is no date. */
	public static Date date(final String text) {
		String s = c(text);
		return s == null ? null : Date.valueOf(s);
	}
}
