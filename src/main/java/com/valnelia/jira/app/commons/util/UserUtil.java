/*
 * Decides whether a user counts as a Jira administrator.
 */
package com.valnelia.jira.app.commons.util;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;

public class UserUtil {

    public static boolean isUserInJiraAdministratorGroup(UserManager userManager, UserKey userKey){
        // True if the user is either an admin or a system admin.
        return userManager.isAdmin(userKey) || userManager.isSystemAdmin(userKey);
    }
}
