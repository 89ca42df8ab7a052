// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.core.util;

public class InvalidDurationException extends Exception {
    public InvalidDurationException(String message) {
        super(message);
    }
}
