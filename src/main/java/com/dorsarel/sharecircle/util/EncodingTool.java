/*
 * Tests and removes emoji one char at a time. isEmoji is the only classifier, and containsEmoji,
 * filterEmoji and isContainsEmoji all build on it, so changing a range there changes all three.
 */
package com.dorsarel.sharecircle.util;

/**
 * Finds and strips emoji in text the user types. A character counts as emoji when it is half of a
 * surrogate pair (everything outside the Basic Multilingual Plane, where the pictographs are) or one of
 * the BMP symbols shown as emoji: miscellaneous symbols and dingbats, the watch/hourglass block, the
 * arrows and stars of 2B00-2BFF, the emoji variation selectors and the keycap mark.
 */
public class EncodingTool {

	private static boolean isEmoji(char c) {
		// Each char is tested on its own. Both halves of a surrogate pair match, so a pair is
		// dropped whole, and a lone surrogate counts too.
		return Character.isSurrogate(c)
				|| (c >= 0x2600 && c <= 0x27BF)
				|| (c >= 0x231A && c <= 0x23FF)
				|| (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0xFE0E || c == 0xFE0F
				|| c == 0x20E3
				|| c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299;
	}

	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			if (isEmoji(source.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The text without its emoji; the same string when it has none.
	 */
	public static String filterEmoji(String source) {
		// The builder is skipped when nothing matches, so the very same instance comes back. A
		// null source also passes straight through as null, because containsEmoji(null) is false.
		if (!containsEmoji(source)) {
			return source;
		}
		StringBuilder sb = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (!isEmoji(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Whether text about to be saved holds emoji (which the server can't store).
	 */
	public static boolean isContainsEmoji(String source) {
		return containsEmoji(source);
	}
}
