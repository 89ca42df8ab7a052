/*
 * Checks DateUtil.calculateBeforeTimeInMilliseconds, which turns a duration text into the epoch
 * millisecond lying that long before now, and the fixed answers it gives for "0", negative, blank
 * and malformed input.
 */
package com.valnelia.jira.app.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void durationIsTakenFromNow() {
        long now = System.currentTimeMillis();
        long before = DateUtil.calculateBeforeTimeInMilliseconds("1w 2d");
        // A week counts as seven days, so "1w 2d" is 9 days back; the 5-second margin covers the
        // time between reading the clock here and inside the call.
        assertTrue(Math.abs(now - 9 * DAY - before) < 5000);
        // A bare number counts as days.
        long plain = DateUtil.calculateBeforeTimeInMilliseconds("3");
        assertTrue(Math.abs(now - 3 * DAY - plain) < 5000);
        long hours = DateUtil.calculateBeforeTimeInMilliseconds("4h 30m");
        assertTrue(Math.abs(now - (4 * 60 + 30) * 60_000L - hours) < 5000);
    }

    @Test
    public void neverLoggedInNoFilterAndBadDurations() {
        // "0" answers 0, while "-1", a blank text and any text with an unknown unit or a
        // non-number answer -1.
        assertEquals(0L, DateUtil.calculateBeforeTimeInMilliseconds("0"));
        assertEquals(-1L, DateUtil.calculateBeforeTimeInMilliseconds("-1"));
        assertEquals(-1L, DateUtil.calculateBeforeTimeInMilliseconds(" "));
        assertEquals(-1L, DateUtil.calculateBeforeTimeInMilliseconds("2x"));
        assertEquals(-1L, DateUtil.calculateBeforeTimeInMilliseconds("1w two"));
    }
}
