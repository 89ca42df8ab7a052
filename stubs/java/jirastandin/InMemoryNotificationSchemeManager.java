// Part of the stand-in for Jira: the notification schemes of the data file.
package jirastandin;

import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.scheme.Scheme;

import java.util.List;

public final class InMemoryNotificationSchemeManager implements NotificationSchemeManager {
    private final Model model;

    InMemoryNotificationSchemeManager(Model model) {
        this.model = model;
    }

    @Override
    public List<Scheme> getSchemeObjects() {
        return model.notificationSchemes;
    }
}
