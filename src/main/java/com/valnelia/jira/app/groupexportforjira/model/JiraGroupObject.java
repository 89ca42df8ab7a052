/*
 * Carries one group's export data as a JAXB root element bound by field access, so the getters and
 * setters play no part in reading or writing XML. Callers fill it through the setters, and the
 * marshaller then writes each non-null field as an element. Where an annotation gives a name, that
 * name is used: for example, associatedPermissionSchemes appears as permissionSchemes.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Jira Group plain data object
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraGroupObject {
	@XmlElement private String groupName;
	/**
	 * Each list item is written as a repeated applicationRoles element with no wrapper around
	 * them. A null or empty list writes no element at all.
	 */
	@XmlElement(name = "applicationRoles") private List<JiraGroupApplicationRoleObject> jiraGroupApplicationRoleObjects;
	/**
	 * The three counts are primitives, so they default to 0 and are always written even when never
	 * set. Nothing here ties users to activeUsers plus inActiveUsers.
	 */
	@XmlElement private int users;
	@XmlElement private int activeUsers;
	@XmlElement private int inActiveUsers;
	@XmlElement(name = "permissionSchemes") private List<JiraGroupScheme> associatedPermissionSchemes;
	@XmlElement(name = "notificationSchemes") private List<JiraGroupScheme> associatedNotificationSchemes;
	@XmlElement(name = "issueSecuritySchemes") private List<JiraGroupScheme> associatedIssueSecuritySchemes;
	@XmlElement(name = "jiraGlobalPermissions") private List<String> jiraGlobalPermissions;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object and in
	 * its later output.
	 */
	public List<JiraGroupApplicationRoleObject> getJiraGroupApplicationRoleObjects() {
		return jiraGroupApplicationRoleObjects;
	}

	public void setJiraGroupApplicationRoleObjects(List<JiraGroupApplicationRoleObject> jiraGroupApplicationRoleObjects) {
		this.jiraGroupApplicationRoleObjects = jiraGroupApplicationRoleObjects;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public int getActiveUsers() {
		return activeUsers;
	}

	public void setActiveUsers(int activeUsers) {
		this.activeUsers = activeUsers;
	}

	public int getInActiveUsers() {
		return inActiveUsers;
	}

	public void setInActiveUsers(int inActiveUsers) {
		this.inActiveUsers = inActiveUsers;
	}

	public List<JiraGroupScheme> getAssociatedPermissionSchemes() {
		return associatedPermissionSchemes;
	}

	public void setAssociatedPermissionSchemes(List<JiraGroupScheme> associatedPermissionSchemes) {
		this.associatedPermissionSchemes = associatedPermissionSchemes;
	}

	public List<JiraGroupScheme> getAssociatedNotificationSchemes() {
		return associatedNotificationSchemes;
	}

	public void setAssociatedNotificationSchemes(List<JiraGroupScheme> associatedNotificationSchemes) {
		this.associatedNotificationSchemes = associatedNotificationSchemes;
	}

	public List<JiraGroupScheme> getAssociatedIssueSecuritySchemes() {
		return associatedIssueSecuritySchemes;
	}

	public void setAssociatedIssueSecuritySchemes(List<JiraGroupScheme> associatedIssueSecuritySchemes) {
		this.associatedIssueSecuritySchemes = associatedIssueSecuritySchemes;
	}

	public List<String> getJiraGlobalPermissions() {
		return jiraGlobalPermissions;
	}

	public void setJiraGlobalPermissions(List<String> jiraGlobalPermissions) {
		this.jiraGlobalPermissions = jiraGlobalPermissions;
	}
}
