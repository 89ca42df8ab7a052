// Part of the stand-in for Jira: the date formatter, which the plug-in only receives.
package jirastandin;

import com.atlassian.jira.datetime.DateTimeFormatter;

/**
 * Its body is empty; Jira's formatter formats dates and times.
 */
public final class InMemoryDateTimeFormatter implements DateTimeFormatter {
}
