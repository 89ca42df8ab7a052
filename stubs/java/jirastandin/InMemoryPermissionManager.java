// Part of the stand-in for Jira: project permissions; only browsing a project is modelled.
package jirastandin;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public final class InMemoryPermissionManager implements PermissionManager {
    private final Model model;
    private final InMemoryProjectManager projects;

    InMemoryPermissionManager(Model model, InMemoryProjectManager projects) {
        this.model = model;
        this.projects = projects;
    }

    /** BROWSE_PROJECTS: the user is in one of the project's browse groups. Any other permission is refused. */
    @Override
    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user) {
        if (!ProjectPermissions.BROWSE_PROJECTS.equals(permissionKey) || project == null || user == null) {
            return false;
        }
        Entities.JiraProject known = projects.project(project.getKey());
        if (known == null) {
            return false;
        }
        List<String> groups = model.groupsOf(user.getKey());
        return groups.stream().anyMatch(known.browseGroups()::contains);
    }
}
