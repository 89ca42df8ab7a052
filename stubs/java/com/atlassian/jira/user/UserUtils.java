// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.user;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.util.UserManager;

public final class UserUtils {
    private UserUtils() {
    }

    public static UserManager getUserManager() {
        return ComponentAccessor.getComponent(UserManager.class);
    }
}
