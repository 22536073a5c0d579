/*
 * Formats millis with the given pattern in the default locale and time zone, using a new formatter
 * on each call.
 */
package com.ixtalor.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
