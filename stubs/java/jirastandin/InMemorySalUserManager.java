// Part of the stand-in for Jira: SAL's user manager, answering for the user signed in on this thread.
package jirastandin;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public final class InMemorySalUserManager implements UserManager {
    private final Model model;

    InMemorySalUserManager(Model model) {
        this.model = model;
    }

    /** The signed-in user's profile, or null. */
    @Override
    public UserProfile getRemoteUser() {
        JiraUser user = model.user(InMemoryJira.currentUserName());
        return user == null ? null : new Entities.SalUserProfile(new UserKey(user.getKey()), user.getUsername());
    }

    /** The signed-in user's key, or null; the request is not needed, the host's filter has set the user. */
    @Override
    public UserKey getRemoteUserKey(HttpServletRequest request) {
        UserProfile profile = getRemoteUser();
        return profile == null ? null : profile.getUserKey();
    }

    /** Whether the user is in a group holding ADMINISTER or SYSTEM_ADMIN. */
    @Override
    public boolean isAdmin(UserKey userKey) {
        return inGroupHolding(userKey, GlobalPermissionKey.ADMINISTER) || isSystemAdmin(userKey);
    }

    /** Whether the user is in a group holding SYSTEM_ADMIN. */
    @Override
    public boolean isSystemAdmin(UserKey userKey) {
        return inGroupHolding(userKey, GlobalPermissionKey.SYSTEM_ADMIN);
    }

    private boolean inGroupHolding(UserKey userKey, GlobalPermissionKey permission) {
        if (userKey == null) {
            return false;
        }
        Set<String> holders = model.groupsHolding(permission.getKey());
        List<String> groups = model.groupsOf(userKey.getStringValue());
        return groups.stream().anyMatch(holders::contains);
    }
}
