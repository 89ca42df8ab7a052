// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.SchemeManager;

public interface PermissionSchemeManager extends SchemeManager {
}
