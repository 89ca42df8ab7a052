// Part of the stand-in for Jira: the global permissions of the data file, granted to groups.
package jirastandin;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionEntry;
import com.atlassian.jira.security.GlobalPermissionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InMemoryGlobalPermissionManager implements GlobalPermissionManager {
    private final Model model;

    InMemoryGlobalPermissionManager(Model model) {
        this.model = model;
    }

    /** One entry per group holding the permission. */
    @Override
    public Collection<GlobalPermissionEntry> getPermissions(GlobalPermissionKey key) {
        List<GlobalPermissionEntry> entries = new ArrayList<>();
        for (String group : model.groupsHolding(key.getKey())) {
            entries.add(new GlobalPermissionEntry(key.getKey(), group));
        }
        return entries;
    }
}
