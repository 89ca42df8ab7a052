// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.security.groups;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface GroupManager {
    Collection<String> getGroupNamesForUser(ApplicationUser user);

    Collection<String> getAllGroupNames();

    Collection<ApplicationUser> getUsersInGroup(String groupName, Boolean includeInactive);
}
