// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;

import java.util.Collection;

public interface GlobalPermissionManager {
    Collection<GlobalPermissionEntry> getPermissions(GlobalPermissionKey globalPermissionKey);
}
