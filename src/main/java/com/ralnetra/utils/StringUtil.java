/*
 * Offers static helpers for trimming string arrays, matching date and phone-number patterns, and
 * splitting a line into a fixed number of parts.
 */
package com.ralnetra.utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StringUtil {

	public static ArrayList<String> getArrayList(final String[] items) {
		final ArrayList<String> result = new ArrayList<String>();
		for (final String string : items) {
			result.add(string.trim());
		}
		return result;
	}

	public static boolean isDate(final String string) {
		return Pattern.matches("[0-9]{2}[.]{1}[0-9]{2}", string);
	}

	public static boolean isTelNumber(final String string) {
		// The character class allows digits and "+", and the repeat count equals the string's own
		// length, so every character must be one of those.
		return Pattern.matches("[0-9[+]]{" + string.length() + "}", string);
	}

	/**
	 * Always returns an array of exactly len entries. For example, split("12.25", ".", 2) gives
	 * ["12", "25"]. Parts beyond len are dropped, and an empty or missing part stays null.
	 */
	public static String[] split(final String line, final String splittedSymbol, final int len)
			throws ArrayIndexOutOfBoundsException {
		final String[] splittedArray = new String[len];
		int lastIndexOfComma = 0;
		// The appended separator lets the final part be found by the same indexOf search as the
		// others.
		final String s = line + splittedSymbol;
		int currentIndexOfComma;

		for (int i = 0; i < len; i++) {
			currentIndexOfComma = s.indexOf(splittedSymbol, lastIndexOfComma);

			if (currentIndexOfComma != -1) {
				if (lastIndexOfComma != currentIndexOfComma) {
					splittedArray[i] = s.substring(lastIndexOfComma, currentIndexOfComma);
				}
			}
			// Once no separator is found, the index wraps to 0. The leftover entries stay null
			// because later searches find only separators at or after that point.
			lastIndexOfComma = currentIndexOfComma + 1;
		}
		return splittedArray;
	}

	private StringUtil() {
	}
}
