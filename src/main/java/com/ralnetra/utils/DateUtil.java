/*
 * Converts dot-separated two-part dates by swapping their halves, for example day.month into
 * month.day. Both methods split with StringUtil.split and zero-pad each part to two characters.
 */
package com.ralnetra.utils;

import java.util.regex.Pattern;

/**
 * The utility for work with date.
 */
public class DateUtil {

    /**
     * Both parts must be present, because a missing part comes back from split as null. For
     * example "5.3" becomes "03.05".
     */
    public static String convertCheckedDDMMIntoMMDD(final String string) {
        final StringBuilder result = new StringBuilder();
        final String[] date = StringUtil.split(string, ".", 2);
        if (date[1].length() == 1) {
            result.append("0");
        }
        result.append(date[1]);
        result.append(".");
        if (date[0].length() == 1) {
            result.append("0");
        }
        result.append(date[0]);
        return result.toString();
    }

    public static String convertDDMMIntoMMDD(final String string) {
        String result = string;
        // Only strings of exactly two digits, a dot and two digits are swapped. For example
        // "25.12" becomes "12.25", and any other input is returned unchanged.
        if (Pattern.matches("[0-9]{2}[.]{1}[0-9]{2}", string)) {
            final StringBuilder builder = new StringBuilder();
            final String[] date = StringUtil.split(string, ".", 2);
            if (date[1].length() == 1) {
                builder.append("0");
            }
            builder.append(date[1]);
            builder.append(".");
            if (date[0].length() == 1) {
                builder.append("0");
            }
            builder.append(date[0]);
            result = builder.toString();
        }
        return result;
    }

    private DateUtil() {
    }
}
