/*
 * Formats and parses dates with SimpleDateFormat, making a new formatter on each call, and finds
 * the local midnight of a timestamp. The public pattern strings feed these helpers:
 * getTodayCompact formats the current time with the compact pattern, and parseCompactDate reads
 * that same shape back into milliseconds.
 */
package com.minovex.color.utils.format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

    public static String timestampFormat = "yyyy-MM-dd ahh:mm:ss";
    public static String compactDateFormat = "yyyyMMdd";
    public static String shortDateFormat = "MM/dd";
    public static String slashDateFormat = "MM/dd/yyyy";
    public static String dottedDateFormat = "MM.dd yyyy";
    public static String shortYearDateFormat = "MM/dd/yy";

    public static String formatNowWith(String format) {
        // Locale.US keeps digits and the am/pm marker from the 'a' in timestampFormat the same on
        // every device.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return formatWith(new Date(System.currentTimeMillis()), sdf);
    }

    private static String formatWith(Date date, DateFormat df) {
        return df.format(date);
    }

    public static String getTodayCompact() {
        return formatNowWith(compactDateFormat);
    }

    public static long parseCompactDate(String date) {
        // Uses the default locale, unlike formatNowWith. Text that fails to parse, such as "abc",
        // makes the method return 0.
        final SimpleDateFormat sdf = new SimpleDateFormat(compactDateFormat);
        long parsed = 0;
        try {
            parsed = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static long startOfDayMillis(long time) {
        // Uses the default time zone, so for example 15:42:10.500 becomes 00:00:00.000 of that
        // same local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }
}
