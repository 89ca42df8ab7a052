// Part of the stand-in for Jira: each user's property set (opensymphony, in memory).
package jirastandin;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;
import com.opensymphony.module.propertyset.PropertySet;

public final class InMemoryUserPropertyManager implements UserPropertyManager {
    private final Model model;

    InMemoryUserPropertyManager(Model model) {
        this.model = model;
    }

    /** The user's own property set, the same one on every call, seeded from the data file; null for an unknown user. */
    @Override
    public PropertySet getPropertySet(ApplicationUser user) {
        return user == null ? null : model.withUser(user.getKey(), record -> record.properties);
    }
}
