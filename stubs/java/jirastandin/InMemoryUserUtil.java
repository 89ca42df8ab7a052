// Part of the stand-in for Jira: system administrators and the removal of users, on the model.
package jirastandin;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;

import java.util.Collection;
import java.util.Set;

public final class InMemoryUserUtil implements UserUtil {
    private final Model model;

    InMemoryUserUtil(Model model) {
        this.model = model;
    }

    /** The active users in a group holding SYSTEM_ADMIN, in name order. */
    @Override
    public Collection<ApplicationUser> getJiraSystemAdministrators() {
        Set<String> groups = model.groupsHolding(GlobalPermissionKey.SYSTEM_ADMIN.getKey());
        return model.selectUsers(user -> user.active && user.inAnyGroup(groups), Model.UserRecord::snapshot);
    }

    /** Removes the user from the model, with its group memberships, login info and properties. */
    @Override
    public void removeUser(ApplicationUser loggedInUser, ApplicationUser user) {
        if (user == null) {
            throw new IllegalArgumentException("No user to remove");
        }
        model.remove(user.getKey());
    }
}
