/*
 * Static helpers that format times for the recent lists. formatRecentDate compares the date's
 * calendar day, in the default time zone, with today and then yesterday. formatRecentTime hands
 * the date to the platform's time format for the context.
 */
package com.torlatra.common.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.torlatra.ashell.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates and times of the recent calls and messages as the user reads them.
 */
public final class DateUtil {

    /**
     * The private constructor prevents instances; all members are static.
     */
    private DateUtil() {
    }

    /** "Today", "Yesterday", or the date in the user's date format. */
    public static String formatRecentDate(Context context, Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Only the calendar day is compared, never the time of day. A future date falls through to
        // the plain date format.
        if (sameDay(day, today)) {
            return context.getString(R.string.today);
        }
        // Calendar.add rolls across year ends: on a year's first day, this step lands on the
        // previous year's last day, so sameDay still matches.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) {
            return context.getString(R.string.yesterday);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    /** The time in the user's 12- or 24-hour format. */
    public static String formatRecentTime(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both fields must match; DAY_OF_YEAR alone would equate the same day of different years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
