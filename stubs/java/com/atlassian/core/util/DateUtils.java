// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtils {
    private static final Pattern PART = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([wdhm])", Pattern.CASE_INSENSITIVE);

    private DateUtils() {
    }

    /** The units of a duration; a day and a week are worth the hours and days the caller gives. */
    public enum Duration {
        MINUTE, HOUR, DAY, WEEK;

        long seconds(int hoursPerDay, int daysPerWeek) {
            switch (this) {
                case MINUTE: return 60L;
                case HOUR: return 3600L;
                case DAY: return 3600L * hoursPerDay;
                default: return 3600L * hoursPerDay * daysPerWeek;
            }
        }
    }

    /**
     * Reads a Jira duration such as "2w 3d 4h 30m", or a plain number in the default unit, as seconds.
     */
    public static long getDuration(String durationStr, int hoursPerDay, int daysPerWeek, Duration defaultUnit)
            throws InvalidDurationException {
        String text = durationStr == null ? "" : durationStr.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text) * defaultUnit.seconds(hoursPerDay, daysPerWeek);
        }
        Matcher matcher = PART.matcher(text);
        double seconds = 0;
        int end = 0;
        while (matcher.find() && text.substring(end, matcher.start()).trim().isEmpty()) {
            Duration unit = unitOf(Character.toLowerCase(matcher.group(2).charAt(0)));
            seconds += Double.parseDouble(matcher.group(1)) * unit.seconds(hoursPerDay, daysPerWeek);
            end = matcher.end();
        }
        if (end == 0 || !text.substring(end).trim().isEmpty()) {
            throw new InvalidDurationException("Invalid duration: " + durationStr);
        }
        return Math.round(seconds);
    }

    private static Duration unitOf(char unit) {
        switch (unit) {
            case 'w': return Duration.WEEK;
            case 'd': return Duration.DAY;
            case 'h': return Duration.HOUR;
            default: return Duration.MINUTE;
        }
    }
}
