/*
 * Turns a millisecond difference into text by greedy division: each unit, from year down to
 * second, takes as many whole spans as fit and passes the remainder on. Months are fixed at 30
 * days and years at 365.
 */
package com.lanlevio.superbackup_pro.util;

import java.util.Date;

/**
 * Says how long before one date another was, e.g. "3 hours ago".
 */
public class TimeAgo {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/**
	 * With these spans, 400 days give 1 year and 35 days, shown as "1 year, 1 month" with 2 units.
	 */
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	private static final long[] SPANS = { YEAR, MONTH, DAY, HOUR, MINUTE, SECOND };
	private static final String[] NAMES = { "year", "month", "day", "hour", "minute", "second" };

	/**
	 * The time from "from" to "to" in at most "units" units, largest first, e.g. with 2 units
	 * "1 day, 3 hours ago". Under a minute, or when "from" is after "to", gives "just now".
	 */
	public static String toRelative(Date from, Date to, int units) {
		long diff = to.getTime() - from.getTime();
		if (diff < MINUTE)
			return "just now";
		StringBuilder sb = new StringBuilder();
		int shown = 0;
		for (int i = 0; i < SPANS.length && shown < units; i++) {
			long count = diff / SPANS[i];
			// A unit with a zero count is skipped without using a slot, e.g. 1 day and 5 minutes
			// with 2 units gives "1 day, 5 minutes ago".
			if (count > 0) {
				if (shown > 0)
					sb.append(", ");
				sb.append(count).append(' ').append(NAMES[i]);
				// Only counts above 1 take the plural s, so 1 gives "1 hour".
				if (count > 1)
					sb.append('s');
				diff -= count * SPANS[i];
				shown++;
			}
		}
		return sb.append(" ago").toString();
	}
}
