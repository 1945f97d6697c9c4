/*
 * Converts epoch-millisecond timestamps to display strings in the device's default time zone and
 * locale, as date-and-time, date-only or time-only text. Each call builds its own formatter; HH is
 * the 24-hour clock, so one in the afternoon prints 13:00:00, and (E) is the short day-of-week
 * name.
 */
package com.briberix.apps.s3.activity.main;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateFormats {

    public static String formatDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd (E) HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        return sdf.format(calendar.getTime());
    }

    public static String formatDate(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd (E)");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        return sdf.format(calendar.getTime());
    }

    public static String formatTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        return sdf.format(calendar.getTime());
    }
}
