/*
 * Builds an in-memory W3C DOM document from a group list result, with one group element per
 * non-null group object under a single groups root. Each group element holds the group name, its
 * application roles, three user counts, the names of its permission, notification and issue
 * security schemes, and its global permission strings, always in that order. The element names
 * come from the public constants. No state is kept between calls. Any exception raised while
 * building is logged and turns into a null return, so callers must check for null before
 * serialising.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.XmlService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;

import java.util.List;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@ExportAsService(XmlService.class)
@Named("groupXmlService")
public class XmlServiceImpl implements XmlService {


    /**
     * Used only in the catch block, so it records every failure that makes createDocument return
     * null.
     */
    private static final Logger.Log LOGGER = Logger.getInstance(XmlServiceImpl.class);
    /**
     * These names form the XML vocabulary of the export. The three scheme constants share the same
     * text, so a scheme entry can only be told apart by its parent element.
     */
    public static final String GROUPS_ELEMENT = "groups";
    public static final String GROUP_ELEMENT = "group";
    public static final String GROUPNAME_ELEMENT = "groupName";
    public static final String APPLICATION_ROLES_ELEMENT = "applications";
    public static final String APPLICATION_ROLE_ELEMENT = "application";
    public static final String USERS_ELEMENT = "users";
    public static final String ACTIVE_USERS_ELEMENT = "activeUsers";
    public static final String INACTIVE_USERS_ELEMENT = "inactiveUsers";
    public static final String PERMISSION_SCHEMES_ELEMENT = "permissionSchemes";
    public static final String PERMISSION_SCHEME_ELEMENT = "scheme";
    public static final String NOTIFICATION_SCHEMES_ELEMENT = "notificationSchemes";
    public static final String NOTIFICATION_SCHEME_ELEMENT = "scheme";
    public static final String ISSUE_SECURITY_SCHEMES_ELEMENT = "issueSecuritySchemes";
    public static final String ISSUE_SECURITY_SCHEME_ELEMENT = "scheme";
    public static final String JIRA_PERMISSIONS_ELEMENT = "jiraPermissions";
    public static final String JIRA_PERMISSION_ELEMENT = "permission";

    @Override
    public Document createDocument(JiraGroupListResult jiraGroupListResult) {
        try {
            // A new factory and builder are made on each call, so concurrent callers never share a
            // DocumentBuilder.
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            // Create a root element
            Document document = documentBuilder.newDocument();
            Element groups = document.createElement(GROUPS_ELEMENT);
            document.appendChild(groups);
            // A null result or a null group list throws a NullPointerException here, which the
            // catch below turns into a null return.
            List<JiraGroupObject> objectList = jiraGroupListResult.getJiraGroupObjects();
            for (JiraGroupObject groupObject : objectList) {
                // Null entries are skipped without leaving an empty group element behind.
                if (groupObject != null) {
                    Element group = document.createElement(GROUP_ELEMENT);
                    // The group element is attached before it is filled; DOM nodes are live, so
                    // the children appended later still appear under it.
                    groups.appendChild(group);
                    Element groupName = document.createElement(GROUPNAME_ELEMENT);
                    // Under the DOM rules, setting null text content leaves the element empty
                    // rather than writing the text "null".
                    groupName.setTextContent(groupObject.getGroupName());
                    group.appendChild(groupName);
                    // The container is created even when there are no roles and is appended either
                    // way, so every group always has an applications element. For example, roles A
                    // and B give two application children, and a null or empty role list gives an
                    // empty applications element.
                    Element applicationRoles = document.createElement(APPLICATION_ROLES_ELEMENT);
                    if (groupObject.getJiraGroupApplicationRoleObjects() != null && !groupObject.getJiraGroupApplicationRoleObjects().isEmpty()) {
                        groupObject.getJiraGroupApplicationRoleObjects().forEach(roleObject -> {
                            Element roleElement = document.createElement(APPLICATION_ROLE_ELEMENT);
                            roleElement.setTextContent(roleObject.getName());
                            applicationRoles.appendChild(roleElement);

                        });
                    }
                    group.appendChild(applicationRoles);
                    Element users = document.createElement(USERS_ELEMENT);
                    // String.valueOf renders the count as decimal text; for example, a count of 12
                    // becomes the text 12.
                    users.setTextContent(String.valueOf(groupObject.getUsers()));
                    group.appendChild(users);
                    Element activeUsers = document.createElement(ACTIVE_USERS_ELEMENT);
                    activeUsers.setTextContent(String.valueOf(groupObject.getActiveUsers()));
                    group.appendChild(activeUsers);
                    Element inactiveUsers = document.createElement(INACTIVE_USERS_ELEMENT);
                    inactiveUsers.setTextContent(String.valueOf(groupObject.getInActiveUsers()));
                    group.appendChild(inactiveUsers);
                    Element permissionSchemes = document.createElement(PERMISSION_SCHEMES_ELEMENT);
                    // Same pattern as the roles: a null or empty scheme list still leaves an empty
                    // permissionSchemes element in the output.
                    if (groupObject.getAssociatedPermissionSchemes() != null && !groupObject.getAssociatedPermissionSchemes().isEmpty()) {
                        groupObject.getAssociatedPermissionSchemes().forEach(jiraGroupScheme -> {
                            Element schemeElement = document.createElement(PERMISSION_SCHEME_ELEMENT);
                            schemeElement.setTextContent(jiraGroupScheme.getName());
                            permissionSchemes.appendChild(schemeElement);
                        });
                    }
                    group.appendChild(permissionSchemes);
                    Element notificationSchemes = document.createElement(NOTIFICATION_SCHEMES_ELEMENT);
                    // The empty-container behaviour matches the permission schemes, keeping the
                    // child layout of each group element fixed.
                    if (groupObject.getAssociatedNotificationSchemes() != null && !groupObject.getAssociatedNotificationSchemes().isEmpty()) {
                        groupObject.getAssociatedNotificationSchemes().forEach(jiraGroupScheme -> {
                            Element schemeElement = document.createElement(NOTIFICATION_SCHEME_ELEMENT);
                            schemeElement.setTextContent(jiraGroupScheme.getName());
                            notificationSchemes.appendChild(schemeElement);
                        });
                    }
                    group.appendChild(notificationSchemes);
                    Element issueSecuritySchemes = document.createElement(ISSUE_SECURITY_SCHEMES_ELEMENT);
                    // Issue security schemes follow the same rule, and only each scheme's name is
                    // exported.
                    if (groupObject.getAssociatedIssueSecuritySchemes() != null && !groupObject.getAssociatedIssueSecuritySchemes().isEmpty()) {
                        groupObject.getAssociatedIssueSecuritySchemes().forEach(jiraGroupScheme -> {
                            Element schemeElement = document.createElement(ISSUE_SECURITY_SCHEME_ELEMENT);
                            schemeElement.setTextContent(jiraGroupScheme.getName());
                            issueSecuritySchemes.appendChild(schemeElement);
                        });
                    }
                    group.appendChild(issueSecuritySchemes);
                    Element jiraPermissions = document.createElement(JIRA_PERMISSIONS_ELEMENT);
                    if (groupObject.getJiraGlobalPermissions() != null && !groupObject.getJiraGlobalPermissions().isEmpty()) {
                        // Global permissions are already strings, so each one is written as the
                        // element text without any lookup.
                        groupObject.getJiraGlobalPermissions().forEach(permission -> {
                            Element permissionElement = document.createElement(JIRA_PERMISSION_ELEMENT);
                            permissionElement.setTextContent(permission);
                            jiraPermissions.appendChild(permissionElement);
                        });
                    }
                    group.appendChild(jiraPermissions);
                }
            }
            return document;
        } catch (Exception e) {
            LOGGER.error("Error creating XML document", e);
            // A partially built document is discarded, so the caller gets either a complete
            // document or null.
            return null;
        }
    }


}
