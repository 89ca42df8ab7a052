// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.application;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

public interface ApplicationRoleManager {
    Set<ApplicationRole> getRoles();

    Set<ApplicationRole> getRolesForUser(ApplicationUser user);

    Set<ApplicationRole> getRolesForGroup(Group group);

    boolean hasAnyRole(ApplicationUser user);

    boolean userOccupiesRole(ApplicationUser user, ApplicationKey key);
}
