// Part of the stand-in for Jira: who may use an application.
package jirastandin;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.user.ApplicationUser;

public final class InMemoryApplicationAuthorizationService implements ApplicationAuthorizationService {
    private final Model model;
    private final ApplicationRoleManager roles;

    InMemoryApplicationAuthorizationService(Model model, ApplicationRoleManager roles) {
        this.model = model;
        this.roles = roles;
    }

    /** Whether the user (as the model has it now) is active and occupies the application's role. */
    @Override
    public boolean canUseApplication(ApplicationUser user, ApplicationKey key) {
        JiraUser current = user == null ? null : model.user(user.getKey());
        return current != null && current.isActive() && roles.userOccupiesRole(current, key);
    }
}
