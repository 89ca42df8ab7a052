package com.valnelia.jira.app.groupexportforjira.util;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.extras.common.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class UserExportDateUtil {

    private UserExportDateUtil() {
    }

    private static final Logger.Log LOGGER = Logger.getInstance(UserExportDateUtil.class);
    /**
     * One Calendar shared by every caller. Calendar is mutable, so each method that touches it is
     * synchronized on the class.
     */
    private static final Calendar calendar = getCalendar();

    private static Calendar getCalendar() {
        // Dates are parsed and shifted in Copenhagen time rather than the JVM default, so the same
        // input gives the same millis on any server.
        TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
        return Calendar.getInstance(tz, Locale.GERMAN);
    }

    /**
     * Convert a string date in format yyyy-MM-dd to a timestamp value
     * Returns the string date time in millisecond and sets it to midnight
     *
     * @param dateString
     * @return time in milliseconds
     */
    public static synchronized long getTimeFromStringDate(String dateString) {
        // -1 means "no filter". It is returned for empty or unparsable input and for non-positive
        // results, while "0" passes through as 0.
        long noFilterResult = -1;
        if (StringUtils.isEmpty(dateString)) {
            return noFilterResult;
        }
        if (dateString.equals("0")) {
            return 0;
        }
        Date date = null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range value like month 13 rolls
            // over instead of failing.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(UserExportDateUtil.calendar.getTimeZone());
            date = format.parse(dateString);
        } catch (ParseException e) {
            return noFilterResult;
        }

        if (date != null) {
            UserExportDateUtil.calendar.setTime(date);
            UserExportDateUtil.calendar.set(Calendar.HOUR, 0);
            UserExportDateUtil.calendar.set(Calendar.SECOND, 0);
            UserExportDateUtil.calendar.set(Calendar.MILLISECOND, 0);
            long theTime = UserExportDateUtil.calendar.getTimeInMillis();
            // A date at or before the epoch would collide with the special 0 and -1 values, so it
            // is reported as -1.
            if (theTime < 1) {
                return noFilterResult;
            }
            return theTime;
        }
        return noFilterResult;
    }

    /**
     * Shifts the date by the given (zero or negative) number of days.
     *
     * @return time in milliseconds
     */
    public static synchronized long getTimeFromDaysBefore(Date date, int days) {
        // days must be zero or negative. For example, 10 March with days -7 gives 3 March at the
        // same time of day.
        if (date == null || days > 0) {
            throw new IllegalArgumentException("Date is null or days is less than 1 day");
        }
        UserExportDateUtil.calendar.setTime(date);
        UserExportDateUtil.calendar.add(Calendar.DATE, days);
        Date result = UserExportDateUtil.calendar.getTime();
        return result.getTime();
    }

    public static long calculateTimeSinceLastLoginTime(String days) {
        // isNumeric rejects signs, so "-5" gives -1. "30" gives now minus 30 days in millis.
        if (StringUtils.isBlank(days) || !StringUtils.isNumeric(days)) {
            return -1L;
        }
        int daysToUse = new Integer(days);
        if (daysToUse == 0) {
            return 0L;
        }
        Date now = new Date();
        return getTimeFromDaysBefore(now, daysToUse * -1);
    }

    /**
     * This will take a Jira duration such as 1w 2d 3h etc.
     * The special cases -1 and 0 will be used as such and return -1 and 0.
     *
     * @param durationFormat
     * @return
     */
    public static long calculateBeforeTimeInMilliseconds(String durationFormat) {
        if (StringUtils.isBlank(durationFormat)) {
            return -1L;
        }
        if (durationFormat.equalsIgnoreCase("0")) {
            return 0L;
        }
        if (durationFormat.equalsIgnoreCase("-1")) {
            return -1L;
        }
        try {
            Date now = new Date();
            // getDuration returns seconds, using 24-hour days and 7-day weeks. For example, "1w
            // 2d" is 9 days = 777600 s, and 777600000 ms is subtracted from now.
            return now.getTime() - DateUtils.getDuration(durationFormat, 24, 7, DateUtils.Duration.DAY) * 1000L;
        } catch (InvalidDurationException e) {
            LOGGER.error("Invalid duration: " + e.getMessage());
            return -1L;
        }

    }

}
