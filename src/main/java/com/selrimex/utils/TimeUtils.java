package com.selrimex.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date texts. Times are stored and sent as "yyyy-MM-dd HH:mm:ss" (local time); lists
 * show the day only, "yyyy-MM-dd". Some records (blogs, drafts) carry epoch milliseconds as a
 * decimal string instead, so the parsing methods accept both forms.
 */
public class TimeUtils {

    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    /** 2015-03-08 14:05:09 local time gives "2015-03-08 14:05:09". */
    public static String timeToStrings(Date date) {
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).format(date);
    }

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String timeToString(long millis) {
        return timeToStrings(new Date(millis));
    }

    /**
     * Epoch milliseconds of a time text: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or a millisecond
     * number. An empty text gives 0; any other text throws IllegalArgumentException.
     */
    public static long timeToMillion(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String text = time.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        try {
            return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            // try the day-only form below
        }
        try {
            return new SimpleDateFormat(FORMAT_DATE, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("unknown time format: " + time);
        }
    }

    /**
     * The day part, "yyyy-MM-dd", of a time text or millisecond number. A text that cannot be
     * read is returned as it is; null gives "".
     */
    public static String timeToDate(String time) {
        if (time == null) {
            return "";
        }
        try {
            long millis = timeToMillion(time);
            if (millis == 0) {
                return time;
            }
            return new SimpleDateFormat(FORMAT_DATE, Locale.US).format(new Date(millis));
        } catch (IllegalArgumentException e) {
            return time;
        }
    }
}
