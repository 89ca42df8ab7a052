// Part of the stand-in for Jira: Jira's user manager, on the model.
package jirastandin;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

public final class InMemoryJiraUserManager implements UserManager {
    private final Model model;

    InMemoryJiraUserManager(Model model) {
        this.model = model;
    }

    /** The user (name ignoring case), or null. */
    @Override
    public ApplicationUser getUserByName(String userName) {
        return model.user(userName);
    }

    /** All users, active or not. */
    @Override
    public int getTotalUserCount() {
        return model.userCount();
    }

    /** Writes the user's active flag, display name and email into the model; the user is found by its key. */
    @Override
    public void updateUser(ApplicationUser user) {
        model.update(user);
    }
}
