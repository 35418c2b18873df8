/*
 * Static string helpers: a passthrough to String.format, extension stripping, equality that
 * tolerates null, and an integer parse that never throws.
 */
package com.drateno.library.basic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class aString {

	/**
	 * Optional leading whitespace, an optional sign, then at least one digit.
	 */
	static final Pattern LEADING_INT = Pattern.compile("^\\s*[-+]?\\d+");

	public static String format(String format, Object... args) {
		return String.format(format, args);
	}

	/**
	 * "cancel.png" gives "cancel". A name without a dot is returned as it is.
	 */
	public static String getFileNameWithoutExtension(String filename) {
		// Only the last dot counts, so "a.b.png" gives "a.b".
		int dot = filename.lastIndexOf('.');
		return dot < 0 ? filename : filename.substring(0, dot);
	}

	/**
	 * False when either side is null.
	 */
	public static boolean isEqual(String a, String b) {
		return a != null && b != null && a.equals(b);
	}

	/**
	 * Like atoi: the leading decimal digits count, and text that starts with no number gives 0.
	 * Never throws.
	 */
	public static int parseInt(String str) {
		try {
			Matcher m = LEADING_INT.matcher(str);
			// trim removes the leading whitespace the match includes: "  42px" gives 42 and "+7"
			// gives 7. A run of digits beyond the int range, such as "99999999999", throws inside
			// and returns 0, and so does a null string.
			return m.find() ? Integer.parseInt(m.group().trim()) : 0;
		} catch (Exception e) {
		}
		return 0;
	}
}
