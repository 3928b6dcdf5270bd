/*
 * Two static helpers for the message and call lists. One hands a number to
 * RecentDataProvider.formatNumber; the other parses a millisecond string and passes it on to
 * DateUtil.formatRecentDate.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;

import com.torlatra.common.util.DateUtil;

import java.util.Date;

/**
 * How the message and call lists show a number and a date.
 */
public class MessagesListAdapter {

	/** A number in groups of digits, as RecentDataProvider shows it. */
	public static String formatNumber(String number) {
		return RecentDataProvider.formatNumber(number);
	}

	/** A date given in epoch milliseconds, as "Today", "Yesterday" or the date. */
	public static String formatRecentDate(Context context, String millis) {
		// Long.parseLong throws NumberFormatException on a null, empty or non-numeric string, and
		// nothing here catches it.
		return DateUtil.formatRecentDate(context, new Date(Long.parseLong(millis)));
	}
}
