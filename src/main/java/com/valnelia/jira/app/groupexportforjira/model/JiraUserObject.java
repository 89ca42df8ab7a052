/*
 * Describes one exported user as a JAXB root element bound by field access, together with string
 * constants naming its properties. Three fields are written under names that differ from their
 * Java names: username as name, fullName as displayName and email as emailAddress.
 * VALID_PROPERTIES holds exactly the fourteen element names, one per field. A property name
 * therefore matches it only in element form, for example emailAddress and not email.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JiraUser plain data object
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraUserObject {
	public static final String USERNAME_PROPERTY = "username";
	public static final String FULLNAME_PROPERTY = "fullName";
	public static final String EMAIL_PROPERTY = "email";
	public static final String JIRA_ID_PROPERTY = "jiraId";
	public static final String NAME_PROPERTY = "name";
	public static final String DISPLAY_NAME_PROPERTY = "displayName";
	public static final String EMAIL_ADDRESS_PROPERTY = "emailAddress";
	public static final String APPLICATION_KEYS_PROPERTY = "applicationKeys";
	public static final String APPLICATION_NAMES_PROPERTY = "applicationNames";
	public static final String GROUPS_PROPERTY = "groups";
	public static final String ACTIVE_PROPERTY = "active";
	public static final String USER_DIRECTORY_PROPERTY = "userDirectory";
	public static final String LOGIN_COUNT_PROPERTY = "loginCount";
	public static final String LAST_LOGIN_TIME_PROPERTY = "lastLoginTime";
	public static final String LAST_LOGIN_PROPERTY = "lastLogin";
	public static final String USER_PROPERTIES_PROPERTY = "userProperties";
	public static final String PREFERRED_LANGUAGE_PROPERTY = "preferredLanguage";

	/**
	 * A mutable ArrayList filled once by the static block when the class loads. Iteration follows
	 * insertion order, which puts active before userDirectory, unlike the field order.
	 */
	public static final List<String> VALID_PROPERTIES = new ArrayList<>();

	static {
		VALID_PROPERTIES.add(JIRA_ID_PROPERTY);
		VALID_PROPERTIES.add(NAME_PROPERTY);
		VALID_PROPERTIES.add(DISPLAY_NAME_PROPERTY);
		VALID_PROPERTIES.add(EMAIL_ADDRESS_PROPERTY);
		VALID_PROPERTIES.add(APPLICATION_KEYS_PROPERTY);
		VALID_PROPERTIES.add(APPLICATION_NAMES_PROPERTY);
		VALID_PROPERTIES.add(GROUPS_PROPERTY);
		VALID_PROPERTIES.add(ACTIVE_PROPERTY);
		VALID_PROPERTIES.add(USER_DIRECTORY_PROPERTY);
		VALID_PROPERTIES.add(LOGIN_COUNT_PROPERTY);
		VALID_PROPERTIES.add(LAST_LOGIN_TIME_PROPERTY);
		VALID_PROPERTIES.add(LAST_LOGIN_PROPERTY);
		VALID_PROPERTIES.add(USER_PROPERTIES_PROPERTY);
		VALID_PROPERTIES.add(PREFERRED_LANGUAGE_PROPERTY);
	}

	/**
	 * Boxed, so an unset id stays null and the marshaller omits the element rather than writing 0.
	 */
	@XmlElement(name = "jiraId") private Long jiraId;
	@XmlElement(name = "name") private String username;
	@XmlElement(name = "displayName") private String fullName;
	@XmlElement(name = "emailAddress") private String email;
	/**
	 * Sets drop duplicates, so adding the same key twice keeps one entry. Each member is written
	 * as a repeated element.
	 */
	@XmlElement(name = "applicationKeys") private Set<String> applicationKeys;
	@XmlElement(name = "applicationNames") private Set<String> applicationNames;
	@XmlElement(name = "groups") private Set<String> groups;
	@XmlElement(name = "userDirectory") private String userDirectory;
	/**
	 * Primitive, so an unset user reads as false and active is always written.
	 */
	@XmlElement(name = "active") private boolean active;
	@XmlElement(name = "loginCount") private Long loginCount;
	/**
	 * lastLoginTime and lastLogin are separate fields, one numeric and one text. Nothing here
	 * derives one from the other, so each is set on its own.
	 */
	@XmlElement(name = "lastLoginTime") private Long lastLoginTime;
	@XmlElement(name = "lastLogin") private String lastLogin;
	@XmlElement(name = "userProperties") private Map<String, String> userProperties;
	@XmlElement(name = "preferredLanguage") private String preferredLanguage;

	public Long getJiraId() {
		return jiraId;
	}

	public void setJiraId(Long jiraId) {
		this.jiraId = jiraId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the stored set itself, so edits by the caller change what is exported.
	 */
	public Set<String> getApplicationKeys() {
		return applicationKeys;
	}

	public void setApplicationKeys(Set<String> applicationKeys) {
		this.applicationKeys = applicationKeys;
	}

	public Set<String> getApplicationNames() {
		return applicationNames;
	}

	public void setApplicationNames(Set<String> applicationNames) {
		this.applicationNames = applicationNames;
	}

	public Set<String> getGroups() {
		return groups;
	}

	public void setGroups(Set<String> groups) {
		this.groups = groups;
	}

	public String getUserDirectory() {
		return userDirectory;
	}

	public void setUserDirectory(String userDirectory) {
		this.userDirectory = userDirectory;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Long getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Long loginCount) {
		this.loginCount = loginCount;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public Map<String, String> getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(Map<String, String> userProperties) {
		this.userProperties = userProperties;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}
}
