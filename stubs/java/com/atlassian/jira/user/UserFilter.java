// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.user;

import java.util.Set;

public class UserFilter {
    private final boolean enabled;
    private final Set<Long> roleIds;
    private final Set<String> groups;

    public UserFilter(boolean enabled, Set<Long> roleIds, Set<String> groups) {
        this.enabled = enabled;
        this.roleIds = roleIds;
        this.groups = groups;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<Long> getRoleIds() {
        return roleIds;
    }

    public Set<String> getGroups() {
        return groups;
    }
}
