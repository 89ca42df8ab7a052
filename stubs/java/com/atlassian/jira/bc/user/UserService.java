// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.bc.user;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUserBuilder;

public interface UserService {
    ApplicationUserBuilder newUserBuilder(ApplicationUser user);
}
