/*
 * Stateless text helpers, each a pure function of its argument.
 */
package com.briralix.analytics.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getStackTraceAsString(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Whole hours as a sign and two digits (see Constants.TIMEZONE_REG): 8 gives "+08", -5 gives
	 * "-05".
	 */
	public static String formatTimeZone(int offsetHours) {
		// %+03d pads to a width of three including the sign, so 12 gives "+12" and 0 gives "+00".
		return String.format(Locale.US, "%+03d", offsetHours);
	}
}
