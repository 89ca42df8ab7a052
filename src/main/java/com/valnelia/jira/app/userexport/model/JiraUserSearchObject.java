/*
 * Holds the criteria of one user search as plain fields that JAXB binds by field access, each to
 * an element named after its field, with a getter and a setter per field and no checks or defaults
 * beyond Java's own. The criteria cover a search string, three flags, one group name beside a set
 * of group names, an application, project keys and role ids, paging by offset and page size, a
 * days-since-last-login value and a sort property with a direction.
 */
package com.valnelia.jira.app.userexport.model;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Search criteria of a Jira user search (JSON body of the search REST calls, built by the export servlets).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraUserSearchObject
{
    @XmlElement
    private String searchString;

    /**
     * Every boolean field here is primitive, so one omitted from the body reads as false, the same
     * as an explicit false.
     */
    @XmlElement
    private boolean activeUsers;

    @XmlElement
    private boolean inActiveUsers;

    @XmlElement
    private boolean userFilterEnabled;

    @XmlElement
    private String group;

    /**
     * getGroups, getProjectKeys and getRoleIds return null when the body omits the set; no empty
     * set is put in its place.
     */
    @XmlElement
    private Set<String> groups;

    @XmlElement
    private String application;

    @XmlElement
    private Set<String> projectKeys;

    @XmlElement
    private Set<Long> roleIds;

    /**
     * Any int is taken as given, negative included; an omitted offSet or pageSize reads as 0.
     */
    @XmlElement
    private int offSet;

    @XmlElement
    private int pageSize;

    /**
     * Kept as text and not parsed here, so any string, empty or non-numeric, passes through.
     */
    @XmlElement
    private String daysSinceLastLogin;

    @XmlElement
    private String sortProperty;

    @XmlElement
    private boolean ascending;

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public boolean isActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(boolean activeUsers) {
        this.activeUsers = activeUsers;
    }

    public boolean isInActiveUsers() {
        return inActiveUsers;
    }

    public void setInActiveUsers(boolean inActiveUsers) {
        this.inActiveUsers = inActiveUsers;
    }

    public boolean isUserFilterEnabled() {
        return userFilterEnabled;
    }

    public void setUserFilterEnabled(boolean userFilterEnabled) {
        this.userFilterEnabled = userFilterEnabled;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Set<String> getGroups() {
        return groups;
    }

    public void setGroups(Set<String> groups) {
        this.groups = groups;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Set<String> getProjectKeys() {
        return projectKeys;
    }

    public void setProjectKeys(Set<String> projectKeys) {
        this.projectKeys = projectKeys;
    }

    public Set<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(Set<Long> roleIds) {
        this.roleIds = roleIds;
    }

    public int getOffSet() {
        return offSet;
    }

    public void setOffSet(int offSet) {
        this.offSet = offSet;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getDaysSinceLastLogin() {
        return daysSinceLastLogin;
    }

    public void setDaysSinceLastLogin(String daysSinceLastLogin) {
        this.daysSinceLastLogin = daysSinceLastLogin;
    }

    public String getSortProperty() {
        return sortProperty;
    }

    public void setSortProperty(String sortProperty) {
        this.sortProperty = sortProperty;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
