package com.solnovik.confpal.c.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day are ints in hhmm form: 930 is 9:30, 1415 is 14:15.
 */
public class TimeUtil {

    /**
     * Parses "yyyy-MM-dd HH:mm" in the device's time zone; null when it does not parse.
     */
    public static Date getDate(String dateTime) {
        try {
            // Made per call because SimpleDateFormat is not thread-safe; it is lenient, so an
            // out-of-range month rolls over instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 930 gives "09:30".
     */
    public static String getCanonicalForTime(int time) {
        return String.format(Locale.US, "%02d:%02d", time / 100, time % 100);
    }

    /**
     * 930 gives "9:30 AM", 1415 "2:15 PM", 0 "12:00 AM".
     */
    public static String getStringForTime(int time) {
        // % 12 maps 13 to 23 onto 1 to 11 and both 0 and 12 onto 0, printed as 12; 1215 gives
        // "12:15 PM".
        int hour = time / 100 % 12;
        return String.format(Locale.US, "%d:%02d %s", hour == 0 ? 12 : hour, time % 100, time < 1200 ? "AM" : "PM");
    }
}
