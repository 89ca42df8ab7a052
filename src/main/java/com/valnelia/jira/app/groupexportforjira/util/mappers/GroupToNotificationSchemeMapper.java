/*
 * Builds a lookup from group names to the notification schemes that notify those groups. At
 * construction it scans every notification scheme's entities and keeps those whose type equals
 * GROUP_DROPDOWN. Each match goes to the inherited addEntry, keyed by the entity parameter, and
 * the finished map is stored with setGroupMapping.
 */
package com.valnelia.jira.app.groupexportforjira.util.mappers;

import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupToNotificationSchemeMapper extends AbstractGroupMapper {

    public static final String GROUP_DROPDOWN = "Group_Dropdown";
    private final NotificationSchemeManager notificationSchemeManager;

    public GroupToNotificationSchemeMapper(NotificationSchemeManager notificationSchemeManager) {
        this.notificationSchemeManager = notificationSchemeManager;
        // The manager must be assigned before init() runs, because init reads it.
        setGroupMapping(init());
    }

    private Map<String, Set<com.atlassian.jira.scheme.Scheme>> init() {
        Map<String, Set<com.atlassian.jira.scheme.Scheme>> mapping = new HashMap<>();
        List<Scheme> schemes = notificationSchemeManager.getSchemeObjects();
        for(Scheme notificationScheme : schemes) {
            Collection<SchemeEntity> entities = notificationScheme.getEntities();
            for(SchemeEntity notificationRecord : entities) {
                // With the constant first, a null entity type just fails the match.
                if (GROUP_DROPDOWN.equals(notificationRecord.getType())) {
                    addEntry(mapping, notificationRecord.getParameter(), notificationScheme);
                }
            }
        }
        return mapping;
    }
}
