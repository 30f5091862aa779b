package com.hyphenate.easeui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates of messages and posts. */
public class EaseUserUtils {
    public static String formatDate(long millis, String format) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    /** A time in seconds as text: today's as "HH:mm", older ones as "yyyy-MM-dd HH:mm". */
    public static String showTime(String seconds) {
        long millis;
        try {
            millis = Long.parseLong(seconds.trim()) * 1000;
        } catch (NumberFormatException e) {
            return seconds;
        }
        String today = formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        return formatDate(millis, "yyyy-MM-dd").equals(today) ? formatDate(millis, "HH:mm") : formatDate(millis, "yyyy-MM-dd HH:mm");
    }
}
