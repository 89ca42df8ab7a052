// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.application;

import com.atlassian.application.api.ApplicationKey;

public interface ApplicationRole {
    ApplicationKey getKey();

    String getName();
}
