// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.datetime;

/** Formats dates for the user; the plug-in only receives it. */
public interface DateTimeFormatter {
}
