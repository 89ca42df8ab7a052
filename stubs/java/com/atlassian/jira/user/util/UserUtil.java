// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface UserUtil {
    Collection<ApplicationUser> getJiraSystemAdministrators();

    void removeUser(ApplicationUser loggedInUser, ApplicationUser user);
}
