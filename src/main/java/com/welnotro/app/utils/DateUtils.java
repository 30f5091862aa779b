/*
 * Converts between epoch milliseconds and date strings, using a SimpleDateFormat pattern passed on
 * each call with the default time zone and locale.
 */
package com.welnotro.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String transferLongToDate(String format, Long millis) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    /** 0 when the date does not match the format. */
    public static Long getDateLong(String date, String format) {
        try {
            // A new formatter per call, so concurrent calls share no formatter state.
            return new SimpleDateFormat(format).parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
