/*
 * Builds an in-memory W3C DOM document that lists users from one export result. createDocument
 * reads the user list from the UserExportListResult and creates a root users element. It appends
 * one user element per entry, with a fixed run of single-value child elements followed by
 * container elements for groups, application keys, application names and user properties. The
 * class keeps no mutable state, since each call creates its own factory, builder and document.
 * Failures are logged and handed back to the caller as a null document.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.api.UserExportXmlService;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.util.List;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registered as a service under the UserExportXmlService interface with the bean name
 * groupUserExportXmlService, so other components reach it through that interface.
 */
@ExportAsService(UserExportXmlService.class)
@Named("groupUserExportXmlService")
public class UserExportXmlServiceImpl implements UserExportXmlService {


    private static final Logger.Log LOGGER = Logger.getInstance(XmlServiceImpl.class);
    /**
     * These names appear in the output, so renaming any of them changes the XML format that
     * consumers parse; ID_ELEMENT is written as an attribute on each user element rather than as a
     * child element.
     */
    public static final String USERS_ELEMENT = "users";
    public static final String USER_ELEMENT = "user";
    public static final String ID_ELEMENT = "jiraId";
    public static final String FULLNAME_ELEMENT = "displayName";
    public static final String USERNAME_ELEMENT = "userName";
    public static final String EMAIL_ELEMENT = "emailAddress";
    public static final String LOGIN_COUNT_ELEMENT = "loginCount";
    public static final String LAST_LOGIN_ELEMENT = "lastLogin";
    public static final String LAST_LOGIN_TIME_ELEMENT = "lastLoginTime";
    public static final String ACTIVE_ELEMENT = "active";
    public static final String GROUPS_ELEMENT = "groups";
    public static final String GROUP_ELEMENT = "group";
    public static final String APP_NAMES_ELEMENT = "applicationNames";
    public static final String APP_NAME_ELEMENT = "applicationName";
    public static final String USER_DIR_ELEMENT = "userDirectory";
    public static final String APP_KEYS_ELEMENT = "applicationKeys";
    public static final String APP_KEY_ELEMENT = "applicationKey";
    public static final String PREFERRED_LANGUAGE_ELEMENT = "preferredLanguage";
    public static final String USER_PROPERTIES_ELEMENT = "userProperties";
    public static final String USER_PROPERTY_ELEMENT = "property";
    public static final String USER_PROPERTY_KEY_ELEMENT = "key";
    public static final String USER_PROPERTY_VALUE_ELEMENT = "value";


    @Override
    public Document createDocument(UserExportListResult exportListResult) {
        try {
            // A new factory and builder are made on every call, so no builder instance is shared
            // between calls.
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            // Create a root element
            Document document = documentBuilder.newDocument();
            Element users = document.createElement(USERS_ELEMENT);
            document.appendChild(users);
            // The result and its list are not null-checked; a null here throws inside the try, and
            // the catch turns that into a null return.
            List<JiraUserObject> objectList = exportListResult.getUserObjects();
            for (JiraUserObject userObject : objectList) {
                // Null entries are skipped without a trace, so there can be fewer user elements
                // than list entries; a list of three with one null gives two user elements.
                if (userObject != null) {
                    Element user = document.createElement(USER_ELEMENT);
                    // The id becomes an attribute via String.valueOf, while every other field
                    // below becomes a child element.
                    user.setAttribute(ID_ELEMENT, String.valueOf(userObject.getJiraId()));
                    // The user is attached before its children are filled in, which is harmless
                    // because the DOM is live; child order in the output follows the append order
                    // below.
                    users.appendChild(user);
                    Element fullName = document.createElement(FULLNAME_ELEMENT);
                    fullName.setTextContent(userObject.getFullName());
                    user.appendChild(fullName);
                    Element userName = document.createElement(USERNAME_ELEMENT);
                    userName.setTextContent(userObject.getUsername());
                    user.appendChild(userName);
                    Element email = document.createElement(EMAIL_ELEMENT);
                    email.setTextContent(userObject.getEmail());
                    user.appendChild(email);
                    Element loginCount = document.createElement(LOGIN_COUNT_ELEMENT);
                    loginCount.setTextContent(String.valueOf(userObject.getLoginCount()));
                    user.appendChild(loginCount);
                    Element lastLogin = document.createElement(LAST_LOGIN_ELEMENT);
                    lastLogin.setTextContent(userObject.getLastLogin());
                    user.appendChild(lastLogin);
                    Element lastLoginTime = document.createElement(LAST_LOGIN_TIME_ELEMENT);
                    lastLoginTime.setTextContent(String.valueOf(userObject.getLastLoginTime()));
                    user.appendChild(lastLoginTime);
                    Element active = document.createElement(ACTIVE_ELEMENT);
                    active.setTextContent(String.valueOf(userObject.isActive()));
                    user.appendChild(active);
                    // The groups container is appended even when the list is null or empty, which
                    // leaves an empty groups element, so every user element has the same children
                    // in the same order.
                    Element groups = document.createElement(GROUPS_ELEMENT);
                                        if (userObject.getGroups() != null && !userObject.getGroups().isEmpty()) {
                        for (String group : userObject.getGroups()) {
                            Element groupElement = document.createElement(GROUP_ELEMENT);
                            groupElement.setTextContent(group);
                            groups.appendChild(groupElement);
                        }
                    }
                    user.appendChild(groups);
                    // Same rule as groups: an empty applicationKeys element is still written when
                    // there are no keys.
                    Element appsKeys = document.createElement(APP_KEYS_ELEMENT);
                    if (userObject.getApplicationKeys() != null && !userObject.getApplicationKeys().isEmpty()) {
                        for (String app : userObject.getApplicationKeys()) {
                            Element appElement = document.createElement(APP_KEY_ELEMENT);
                            appElement.setTextContent(app);
                            appsKeys.appendChild(appElement);
                        }
                    }
                    user.appendChild(appsKeys);
                    // Same rule again for application names: the container is always written,
                    // empty if there is nothing to list.
                    Element appsNames = document.createElement(APP_NAMES_ELEMENT);
                    if (userObject.getApplicationNames() != null && !userObject.getApplicationNames().isEmpty()) {
                        for (String app : userObject.getApplicationNames()) {
                            Element appElement = document.createElement(APP_NAME_ELEMENT);
                            appElement.setTextContent(app);
                            appsNames.appendChild(appElement);
                        }
                    }
                    user.appendChild(appsNames);
                    Element userDir = document.createElement(USER_DIR_ELEMENT);
                    userDir.setTextContent(userObject.getUserDirectory());
                    user.appendChild(userDir);
                    Element preferredLanguage = document.createElement(PREFERRED_LANGUAGE_ELEMENT);
                    preferredLanguage.setTextContent(userObject.getPreferredLanguage());
                    user.appendChild(preferredLanguage);
                    Element userProperties = document.createElement(USER_PROPERTIES_ELEMENT);
                    if (userObject.getUserProperties() != null && !userObject.getUserProperties().isEmpty()) {
                        // Each map entry becomes one property element holding a key child followed
                        // by a value child, and entries come out in the map's own iteration order.
                        userObject.getUserProperties().forEach((key, value) -> {
                            Element propertyElement = document.createElement(USER_PROPERTY_ELEMENT);
                            Element propertyKeyElement = document.createElement(USER_PROPERTY_KEY_ELEMENT);
                            propertyElement.appendChild(propertyKeyElement);
                            propertyKeyElement.setTextContent(key);
                            Element propertyValueElement = document.createElement(USER_PROPERTY_VALUE_ELEMENT);
                            propertyElement.appendChild(propertyValueElement);
                            propertyValueElement.setTextContent(value);
                            userProperties.appendChild(propertyElement);
                        });
                    }
                    user.appendChild(userProperties);
                }
            }
            return document;
        } catch (Exception e) {
            LOGGER.error("Error creating XML document", e);
            return null;
        }
    }
}
