// Part of the stand-in for Jira: groups and their members, on the model.
package jirastandin;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public final class InMemoryGroupManager implements GroupManager {
    private final Model model;

    InMemoryGroupManager(Model model) {
        this.model = model;
    }

    /** The user's groups in name order; none for an unknown user. */
    @Override
    public Collection<String> getGroupNamesForUser(ApplicationUser user) {
        return model.groupsOf(user == null ? null : user.getKey());
    }

    @Override
    public Collection<String> getAllGroupNames() {
        return model.groupNames();
    }

    /** The members of the group in name order; only the active ones unless includeInactive (null counts as true). */
    @Override
    public Collection<ApplicationUser> getUsersInGroup(String groupName, Boolean includeInactive) {
        boolean inactiveToo = includeInactive == null || includeInactive;
        return model.selectUsers(user -> groupName != null && user.groups.contains(groupName)
                && (inactiveToo || user.active), Model.UserRecord::snapshot);
    }
}
