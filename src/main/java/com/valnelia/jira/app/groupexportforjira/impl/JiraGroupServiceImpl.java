/*
 * Searches Jira groups by a search string and turns each found group into a JiraGroupObject
 * holding its application role names, its total, active and inactive member counts, the
 * permission, notification and issue security schemes it appears in, and the global permissions it
 * holds. findGroupsBySearch runs the search and hands the groups to mapGroups, which builds the
 * three scheme mappers and a global permission map once and reuses them for every group. A failed
 * search is not thrown; its message goes into the result's error field. A group that fails to map
 * is logged and left out, so the result can hold fewer groups than the search found.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.bc.group.search.GroupPickerSearchService;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.GlobalPermissionEntry;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupApplicationRoleObject;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupScheme;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;
import com.valnelia.jira.app.groupexportforjira.util.mappers.GroupToIssueSecuritySchemeMapper;
import com.valnelia.jira.app.groupexportforjira.util.mappers.GroupToNotificationSchemeMapper;
import com.valnelia.jira.app.groupexportforjira.util.mappers.GroupToPermissionSchemeMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Exposed to the plugin container as the JiraGroupService implementation; each collaborator
 * arrives through the constructor.
 */
@ExportAsService(JiraGroupService.class)
@Named("groupJiraGroupService")
public class JiraGroupServiceImpl implements JiraGroupService {
    private static final Logger.Log LOGGER = Logger.getInstance(JiraGroupServiceImpl.class);

    @ComponentImport
    private final GroupManager groupManager;

    @ComponentImport
    private final GroupPickerSearchService groupPickerSearchService;

    @ComponentImport
    private final PermissionSchemeManager permissionSchemeManager;

    @ComponentImport
    private final PermissionManager permissionManager;

    @ComponentImport
    private final NotificationSchemeManager notificationSchemeManager;

    @ComponentImport
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    @ComponentImport
    private final GlobalPermissionManager globalPermissionManager;

    @ComponentImport
    private final ApplicationRoleManager applicationRoleManager;

    /**
     * Stores the eight collaborators as given; none is checked for null here, so a missing one
     * only shows up when a lookup uses it.
     */
    @Inject
    public JiraGroupServiceImpl(GroupManager groupManager, GroupPickerSearchService groupPickerSearchService,
                                PermissionSchemeManager permissionSchemeManager, PermissionManager permissionManager,
                                NotificationSchemeManager notificationSchemeManager,
                                IssueSecuritySchemeManager issueSecuritySchemeManager,
                                GlobalPermissionManager globalPermissionManager,
                                ApplicationRoleManager applicationRoleManager) {
        this.groupManager = groupManager;
        this.groupPickerSearchService = groupPickerSearchService;
        this.permissionSchemeManager =permissionSchemeManager;
        this.permissionManager = permissionManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.globalPermissionManager = globalPermissionManager;
        this.applicationRoleManager = applicationRoleManager;
    }

    @Override
    public JiraGroupListResult findGroupsBySearch(JiraGroupSearchObject jiraGroupSearchObject) {
        List<JiraGroupObject> result = new ArrayList<JiraGroupObject>(); // return this object!
        String error = null;
        // Stays null if the search throws, which mapGroups treats the same as finding no groups.
        Collection<Group> groups = null;
        try {
            groups = groupPickerSearchService.findGroups(jiraGroupSearchObject.getSearchString());
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the same message
            // becomes the result's error text.
            LOGGER.error("Error searching for Jira groups: " + e.getMessage());
            error = e.getMessage();
        }
        // Runs even after a failed search, so the caller then gets an empty list together with the
        // error.
        mapGroups(result, groups);
        // The count comes from the mapped list, not from the search, so null groups and groups
        // that failed to map are not counted.
        return new JiraGroupListResultImpl(result.size(), result, error);
    }

    /**
     * Appends to the caller's list rather than returning a new one; the mappers and the global
     * permission map are built before the empty check, so they are created even when there are no
     * groups.
     */
    private void mapGroups(List<JiraGroupObject> result, Collection<Group> groups) {
        // One mapper of each kind serves every group in this call, so the scheme lookups for all
        // groups share the same mapper instances.
        GroupToPermissionSchemeMapper groupToPermissionSchemeMapper = new GroupToPermissionSchemeMapper(permissionSchemeManager, permissionManager);
        GroupToNotificationSchemeMapper groupToNotificationSchemeMapper = new GroupToNotificationSchemeMapper(notificationSchemeManager);
        GroupToIssueSecuritySchemeMapper groupToIssueSecuritySchemeMapper = new GroupToIssueSecuritySchemeMapper(issueSecuritySchemeManager);
        // Built once per call: permission key to the set of group names granted it, read by
        // findGlobalPermissions for each group.
        Map<String, Set<String>> globalPermissionMap = buildGlobalPermissionMap();
        if (groups != null && groups.size() > 0) {
            groups.forEach( group -> {
                // Null entries in the search result are skipped without logging.
                if (group != null) {
                    try {
                        JiraGroupObject jiraGroupObject = new JiraGroupObject();
                        String groupName = group.getName();
                        jiraGroupObject.setGroupName(groupName);
                        // application roles
                        List<JiraGroupApplicationRoleObject> applicationRoleObjects = findApplicationRoleObjects(group);
                        jiraGroupObject.setJiraGroupApplicationRoleObjects(applicationRoleObjects);
                        // user numbers
                        int allUsers = findAllUsers(group);
                        int onlyActiveUsers = findOnlyActiveUsers(group);
                        jiraGroupObject.setUsers(allUsers);
                        jiraGroupObject.setActiveUsers(onlyActiveUsers);
                        // Derived rather than queried: with 10 members in total and 7 active, 3
                        // are reported as inactive.
                        jiraGroupObject.setInActiveUsers(allUsers - onlyActiveUsers); // calculate difference
                        // associated permission schemes
                        jiraGroupObject.setAssociatedPermissionSchemes(findAssociatedPermissionSchemes(groupName, groupToPermissionSchemeMapper));
                        // associated notification schemes
                        jiraGroupObject.setAssociatedNotificationSchemes(findAssociatedNotificationSchemes(groupName, groupToNotificationSchemeMapper));
                        // associated issue security schemes
                        jiraGroupObject.setAssociatedIssueSecuritySchemes(findAssociatedIssueSecuritySchemes(groupName, groupToIssueSecuritySchemeMapper));
                        // associated global permissions
                        jiraGroupObject.setJiraGlobalPermissions(findGlobalPermissions(groupName, globalPermissionMap));
                        // add it to the result
                        result.add(jiraGroupObject);
                    } catch (Exception e) {
                        // The half-filled object is dropped, since it is only added to the result
                        // after every setter succeeds, and the loop moves on to the next group.
                        LOGGER.error("Unable to map group with name: " + group.getName(), e);
                    }
                }
            });
        }
    }

    /**
     * Asks ApplicationRoleManager for the roles the group belongs to and keeps only each role's
     * name; a null or empty set yields an immutable empty list.
     */
    private List<JiraGroupApplicationRoleObject> findApplicationRoleObjects(Group group) {
        Set<ApplicationRole> applicationRoles = applicationRoleManager.getRolesForGroup(group);
        if (applicationRoles != null && applicationRoles.size() > 0) {
            List<JiraGroupApplicationRoleObject> applicationRoleObjects = new ArrayList<JiraGroupApplicationRoleObject>();
            applicationRoles.forEach(applicationRole -> {
                JiraGroupApplicationRoleObject roleObject = new JiraGroupApplicationRoleObject();
                roleObject.setName(applicationRole.getName());
                applicationRoleObjects.add(roleObject);
            });
            return applicationRoleObjects;
        }
        return Collections.emptyList();
    }

    /**
     * Scans every entry of the map and keeps the keys whose group set contains the name, e.g. a
     * group present in the ADMINISTER and SYSTEM_ADMIN sets gets both keys; key order follows
     * HashMap iteration and is not fixed.
     */
    private List<String> findGlobalPermissions(String groupName, Map<String, Set<String>> globalPermissionMap) {
        List<String> result = new ArrayList<String>();
        globalPermissionMap.forEach( (permissionKey, groups) -> {
            if (groups != null && groups.contains(groupName)) {
                result.add(permissionKey);
            }
        });
        return result;
    }

    /**
     * Only these six global permissions are checked, so any other global permission a group holds
     * is not listed; each key costs one GlobalPermissionManager lookup per search, not per group.
     */
    private Map<String, Set<String>> buildGlobalPermissionMap() {
        Map<String, Set<String>> mapResult = new HashMap<String, Set<String>>();
        mapResult.put(GlobalPermissionKey.ADMINISTER.getKey(), addGroupsFromEntries(globalPermissionManager.getPermissions(GlobalPermissionKey.ADMINISTER)));
        mapResult.put(GlobalPermissionKey.SYSTEM_ADMIN.getKey(), addGroupsFromEntries(globalPermissionManager.getPermissions(GlobalPermissionKey.SYSTEM_ADMIN)));
        mapResult.put(GlobalPermissionKey.USER_PICKER.getKey(), addGroupsFromEntries(globalPermissionManager.getPermissions(GlobalPermissionKey.USER_PICKER)));
        mapResult.put(GlobalPermissionKey.CREATE_SHARED_OBJECTS.getKey(), addGroupsFromEntries(globalPermissionManager.getPermissions(GlobalPermissionKey.CREATE_SHARED_OBJECTS)));
        mapResult.put(GlobalPermissionKey.MANAGE_GROUP_FILTER_SUBSCRIPTIONS.getKey(), addGroupsFromEntries(globalPermissionManager.getPermissions(GlobalPermissionKey.MANAGE_GROUP_FILTER_SUBSCRIPTIONS)));
        mapResult.put(GlobalPermissionKey.BULK_CHANGE.getKey(), addGroupsFromEntries(globalPermissionManager.getPermissions(GlobalPermissionKey.BULK_CHANGE)));

        return mapResult;
    }

    /**
     * Reduces permission entries to a set of group names, so two entries for one group count once;
     * null entries are skipped, and null or empty input gives an immutable empty set.
     */
    private Set<String> addGroupsFromEntries(Collection<GlobalPermissionEntry> permissions) {
        if (permissions != null && permissions.size() > 0) {
            Set<String> result = new HashSet<String>();
            permissions.forEach( globalPermissionEntry -> {
                if (globalPermissionEntry != null) {
                    result.add(globalPermissionEntry.getGroup());
                }
            });
            return result;
        }
        return Collections.emptySet();
    }

    /**
     * getJiraGroupSchemes returns null when the mapper finds nothing, so this turns that into an
     * empty list; the notification and issue security variants below do the same with their own
     * mapper.
     */
    private List<JiraGroupScheme> findAssociatedPermissionSchemes(String groupName, GroupToPermissionSchemeMapper groupToPermissionSchemeMapper) {
        Collection<Scheme> schemes = groupToPermissionSchemeMapper.getMappedValues(groupName);
        List<JiraGroupScheme> groupSchemes = getJiraGroupSchemes(schemes);
        if (groupSchemes != null) {
            return groupSchemes;
        }
        return Collections.emptyList();
    }

    /**
     * Same null-to-empty handling as for permission schemes, using the notification scheme mapper.
     */
    private List<JiraGroupScheme> findAssociatedNotificationSchemes(String groupName, GroupToNotificationSchemeMapper notificationSchemeMapper) {
        Collection<Scheme> schemes = notificationSchemeMapper.getMappedValues(groupName);
        List<JiraGroupScheme> groupSchemes = getJiraGroupSchemes(schemes);
        if (groupSchemes != null) {
            return groupSchemes;
        }
        return Collections.emptyList();
    }

    /**
     * Same null-to-empty handling, using the issue security scheme mapper.
     */
    private List<JiraGroupScheme> findAssociatedIssueSecuritySchemes(String groupName, GroupToIssueSecuritySchemeMapper groupToIssueSecuritySchemeMapper) {
        Collection<Scheme> schemes = groupToIssueSecuritySchemeMapper.getMappedValues(groupName);
        List<JiraGroupScheme> groupSchemes = getJiraGroupSchemes(schemes);
        if (groupSchemes != null) {
            return groupSchemes;
        }
        return Collections.emptyList();
    }

    /**
     * Copies each scheme's id and name into a JiraGroupScheme in the mapper's order; returns null,
     * not an empty list, for null or empty input, which is why each caller checks for null.
     */
    private List<JiraGroupScheme> getJiraGroupSchemes(Collection<Scheme> schemes) {
        if (schemes != null && schemes.size() > 0) {
            List<JiraGroupScheme> groupSchemes = new ArrayList<JiraGroupScheme>();
            schemes.forEach( scheme -> {
                JiraGroupScheme jiraGroupScheme = new JiraGroupScheme();
                jiraGroupScheme.setId(scheme.getId());
                jiraGroupScheme.setName(scheme.getName());
                groupSchemes.add(jiraGroupScheme);
            });
            return groupSchemes;
        }
        return null;
    }

    /**
     * Passing true to getUsersInGroup includes inactive members, giving the full member count.
     */
    private int findAllUsers(Group group) {
        return groupManager.getUsersInGroup(group.getName(), true).size();
    }

    /**
     * Passing false leaves inactive members out, so this counts active ones only; findAllUsers
     * minus this is the inactive count.
     */
    private int findOnlyActiveUsers(Group group) {
        return groupManager.getUsersInGroup(group.getName(), false).size();
    }
}
