// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.security;

public class GlobalPermissionEntry {
    private final String permissionKey;
    private final String group;

    public GlobalPermissionEntry(String permissionKey, String group) {
        this.permissionKey = permissionKey;
        this.group = group;
    }

    public String getPermissionKey() {
        return permissionKey;
    }

    public String getGroup() {
        return group;
    }
}
