// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.user.preferences;

public interface ExtendedPreferences {
    String getText(String key);

    boolean containsValue(String key);
}
