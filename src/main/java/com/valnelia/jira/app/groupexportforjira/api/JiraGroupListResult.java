package com.valnelia.jira.app.groupexportforjira.api;

import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;

import java.util.List;

/**
 * Result Object from a Jira API Search for groups
 * */
public interface JiraGroupListResult {

    /**
     * the unpaged total size of the result of the Jira API search
     * @return the size of the result
     * */
    int getResultTotalSize();

    /**
     * Populated JiraGroupObject instances from the basic information of the Jira API
     * @return the List of JiraGroupObject
     * */
    List<JiraGroupObject> getJiraGroupObjects();

    /**
     * String of the error message
     * @return The String of the error message
     * */
    String getErrorMessage();
}
