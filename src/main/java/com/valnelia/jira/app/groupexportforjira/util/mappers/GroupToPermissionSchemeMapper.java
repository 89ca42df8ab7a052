/*
 * Builds, at construction, a lookup from group name to the permission schemes that have an entity
 * for that group, for the base class to serve. init reads all schemes from the permission scheme
 * manager and, for each entity of type "group", files its scheme under the entity's parameter;
 * entities of other types are passed over.
 */
package com.valnelia.jira.app.groupexportforjira.util.mappers;

import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.PermissionManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupToPermissionSchemeMapper extends AbstractGroupMapper {

    public static final String GROUP = "group";
    private final PermissionSchemeManager permissionSchemeManager;
    private final PermissionManager permissionManager;

    public GroupToPermissionSchemeMapper(PermissionSchemeManager permissionSchemeManager, PermissionManager permissionManager) {
        this.permissionSchemeManager = permissionSchemeManager;
        this.permissionManager = permissionManager;
        // Runs after both fields are set, since init reads permissionSchemeManager.
        setGroupMapping(init());
    }

    private Map<String, Set<com.atlassian.jira.scheme.Scheme>> init() {
        Map<String, Set<com.atlassian.jira.scheme.Scheme>> mapping = new HashMap<>();
        List<Scheme> schemes = permissionSchemeManager.getSchemeObjects();
        for(Scheme permissionScheme : schemes) {
            Collection<SchemeEntity> entities = permissionScheme.getEntities();
            for(SchemeEntity permissionRecord : entities) {
                if (GROUP.equals(permissionRecord.getType())) {
                    // For example, a scheme with two group entities for "admins" and one entity of
                    // another type is listed once, under "admins" only.
                    addEntry(mapping, permissionRecord.getParameter(), permissionScheme);
                }
            }
        }
        return mapping;
    }
}
