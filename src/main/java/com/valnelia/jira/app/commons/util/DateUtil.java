/*
 * Converts controller strings (yyyy-MM-dd dates, whole-day counts and duration text) into epoch
 * milliseconds used as time thresholds. The three string methods share sentinels: blank or
 * unparsable input returns -1 and the literal "0" returns 0, so callers can tell both apart from a
 * real timestamp. Day counts are negated and passed to getTimeFromDaysBefore, which moves the
 * current time backwards.
 */
package com.valnelia.jira.app.commons.util;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.extras.common.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Util class for getting time from String given back into controller
 */
public class DateUtil {

    private DateUtil(){}

    private static final Logger.Log LOGGER = Logger.getInstance(DateUtil.class);

    /**
     * Parses the date in the default time zone. A result below 1, meaning a date at or before the
     * epoch, is also reported as -1.
     */
    public static long getTimeFromStringDate(String dateString) {

        if(StringUtils.isEmpty(dateString)) { return -1L; }

        if(dateString.equals("0")) {
            return 0L;
        }

        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date = format.parse(dateString);

        } catch (ParseException e) {
            return -1L;
        }

        if(date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.setTimeZone(TimeZone.getDefault());
            final long theTime = calendar.getTimeInMillis();
            if(theTime < 1) { return -1L; }
            return theTime;
        }
        return -1L;
    }

    /**
     * Shifts the date by days, which must be zero or negative; for example, -7 returns the instant
     * seven days before the date, and any positive count throws.
     */
    public static long getTimeFromDaysBefore(Date date, int days) {

        if(date != null && days <= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, days);
            Date result = calendar.getTime();
            return result.getTime();
        } else {
            throw new IllegalArgumentException("Date is null or days is less than 1 day");
        }
    }

    public static long calculateTimeSinceLastLoginTime(String days) {

        // isNumeric accepts digits only, so "-5" falls through to -1, while "30" yields now minus
        // thirty days.
        if(StringUtils.isNotBlank(days) && StringUtils.isNumeric(days)) {

            int daysToUse = Integer.parseInt(days);
            if(daysToUse == 0) { return 0L; }

            Date now = new Date();
            return DateUtil.getTimeFromDaysBefore(now, daysToUse * -1);
        } else {
            return -1;
        }

    }

    public static long calculateBeforeTimeInMilliseconds(String durationFormat) {
        if(StringUtils.isBlank(durationFormat)) {
            return -1L;
        }

        if(durationFormat.equalsIgnoreCase("0")) {
            return 0L;
        }

        if(durationFormat.equalsIgnoreCase("-1")) {
            return -1L;
        }
        try {
            final Date now = new Date();
            long nowInMilliSeconds = now.getTime();
            int hoursPerDay = 24;
            int daysInWeek = 7;
            // getDuration returns seconds
            long timeWithMilliSeconds =
                    DateUtils.getDuration(durationFormat, hoursPerDay, daysInWeek, DateUtils.Duration.DAY) * 1000L;

            // With 24-hour days and 7-day weeks, "2d" gives 172800 seconds, so the result is now
            // minus 172800000 ms.
            return nowInMilliSeconds - timeWithMilliSeconds;
        } catch (InvalidDurationException e) {
            LOGGER.error("Invalid duration: " + e.getMessage());
            return -1L;
        }
    }

}
