// Part of the stand-in for Jira: application roles, whose members are the users of their groups.
package jirastandin;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InMemoryApplicationRoleManager implements ApplicationRoleManager {
    private final Model model;

    InMemoryApplicationRoleManager(Model model) {
        this.model = model;
    }

    @Override
    public Set<ApplicationRole> getRoles() {
        return new LinkedHashSet<>(model.roles);
    }

    /** The roles one of whose groups the user is in. */
    @Override
    public Set<ApplicationRole> getRolesForUser(ApplicationUser user) {
        List<String> groups = model.groupsOf(user == null ? null : user.getKey());
        Set<ApplicationRole> roles = new LinkedHashSet<>();
        for (Entities.JiraApplicationRole role : model.roles) {
            if (groups.stream().anyMatch(role.groups()::contains)) {
                roles.add(role);
            }
        }
        return roles;
    }

    @Override
    public Set<ApplicationRole> getRolesForGroup(Group group) {
        Set<ApplicationRole> roles = new LinkedHashSet<>();
        for (Entities.JiraApplicationRole role : model.roles) {
            if (group != null && group.getName() != null && role.groups().contains(group.getName())) {
                roles.add(role);
            }
        }
        return roles;
    }

    @Override
    public boolean hasAnyRole(ApplicationUser user) {
        return !getRolesForUser(user).isEmpty();
    }

    @Override
    public boolean userOccupiesRole(ApplicationUser user, ApplicationKey key) {
        return getRolesForUser(user).stream().anyMatch(role -> role.getKey().equals(key));
    }
}
