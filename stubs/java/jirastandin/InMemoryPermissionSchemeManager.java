// Part of the stand-in for Jira: the permission schemes of the data file.
package jirastandin;

import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.scheme.Scheme;

import java.util.List;

public final class InMemoryPermissionSchemeManager implements PermissionSchemeManager {
    private final Model model;

    InMemoryPermissionSchemeManager(Model model) {
        this.model = model;
    }

    @Override
    public List<Scheme> getSchemeObjects() {
        return model.permissionSchemes;
    }
}
