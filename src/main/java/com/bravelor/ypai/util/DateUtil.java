/*
 * Formats and parses dates with SimpleDateFormat under Locale.CHINA. Every formatting overload
 * ends in format(Date, String), and each call builds a new formatter, so no formatter instance is
 * shared.
 */
package com.bravelor.ypai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 时分秒，填入 time_str varchar(8)
     */
    public static String format(Date date) {
        // Gives 24-hour, zero-padded time of exactly eight characters, e.g. "09:05:07".
        return format(date, "HH:mm:ss");
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        // millis counts from the epoch. The text is rendered in the device's default time zone.
        return format(new Date(millis), pattern);
    }

    /**
     * 解析失败返回 null
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // Parsing starts at the beginning of the text, and characters left after a full match
            // are ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
