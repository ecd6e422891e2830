/*
 * Text helpers for blank checks, turning millisecond durations into clock strings, grouping
 * digits, and taking the first price-like number (digits with up to two decimals) out of a string.
 * The three price helpers each compile the same pattern, act only on its first match, and handle a
 * missing match in different ways.
 */
package com.minovex.color.utils.format;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFormatUtils {

    public static boolean isBlank(String s) {
        // The literal text "null" also counts as blank, alongside null and "".
        return TextUtils.isEmpty(s) || s.equals("null");
    }

    public static String formatDuration(String format, long duration) {
        // Hours wrap at a whole day, so 90,061,000 ms (one day plus 1 h 1 min 1 s) gives 1, 1, 1.
        // The format must take three long arguments.
        long hour = duration % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long minute = duration % (1000 * 60 * 60) / (1000 * 60);
        long second = duration % (1000 * 60) / 1000;
        return String.format(format, hour, minute, second);
    }

    public static String formatClock(long duration) {
        // Whole hours are dropped: 3,725,000 ms (1 h 2 min 5 s) prints "02:05".
        long minute = duration % (1000 * 60 * 60) / (1000 * 60);
        long second = duration % (1000 * 60) / 1000;
        return String.format("%02d:%02d", minute, second);
    }

    public static String formatWithCommas(String number) {
        // ",###" groups thousands and rounds away the fraction, so "1234567.6" gives "1,234,568".
        // Text that is not a number throws NumberFormatException to the caller.
        DecimalFormat myFormatter = new DecimalFormat(",###");
        double d = Double.parseDouble(number);
        return myFormatter.format(d);
    }

    public static String divideNumberByTwelve(String price) {
        // Only the matched number is replaced, and the surrounding text is kept. "$59.99/yr"
        // becomes "$5.00/yr", since 59.99 / 12 = 4.999 and %.2f rounds it. Returns null when there
        // is no match.
        Pattern numberPattern = Pattern.compile("\\d+(\\.\\d{1,2})?");
        Matcher matcher = numberPattern.matcher(price);
        if (matcher.find()) {
            try {
                String numberString = matcher.group();
                return new StringBuilder(price).replace(matcher.start(), matcher.end(),
                        String.format("%.2f", Float.parseFloat(numberString) / 12)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static float parseFirstFloat(String originString) {
        // For example, "US$ 4.5 a month" gives 4.5, and a string without digits gives 0.
        Pattern numberPattern = Pattern.compile("\\d+(\\.\\d{1,2})?");
        Matcher matcher = numberPattern.matcher(originString);
        if (matcher.find()) {
            try {
                return Float.parseFloat(matcher.group());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0f;
    }

    public static String[] splitNumberParts(String originString) {
        Pattern numberPattern = Pattern.compile("\\d+(\\.\\d{1,2})?");
        Matcher matcher = numberPattern.matcher(originString);
        String numberPart = "";
        if (matcher.find()) {
            numberPart = matcher.group();
        }
        // "$12.99" gives {"$", "12.", "99"}, with the dot kept on the whole part. With no match
        // the number part is "", indexOf returns 0, and all three parts are "".
        int indexOfNumber = originString.indexOf(numberPart);
        String prefixPart = originString.substring(0, indexOfNumber);
        String beforeDotPart = numberPart;
        if (numberPart.contains(".")) {
            beforeDotPart = numberPart.substring(0, numberPart.indexOf(".") + 1);
        }
        String afterDotPart = beforeDotPart.equals(numberPart) ? ""
                : numberPart.substring(numberPart.indexOf(".") + 1);
        String[] parts = {
                prefixPart, beforeDotPart, afterDotPart
        };
        return parts;
    }

    public static boolean isHttpUrl(String url) {
        // Any string starting with "http" passes, which includes "https" addresses.
        return !isBlank(url) && url.startsWith("http");
    }
}
