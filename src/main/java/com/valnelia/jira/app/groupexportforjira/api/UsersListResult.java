package com.valnelia.jira.app.groupexportforjira.api;

import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.util.List;

/**
 * Result Object from a Jira API Search for {@link com.atlassian.jira.user.ApplicationUser}
 * */
public interface UsersListResult {

    /**
     * the unpaged total size of the result of the Jira API search
     * @return the size of the result
     * */
    int getResultTotalSize();

    /**
     * The number of results returned from the search page by the Jira API
     * @return the size of the result returned by the Jira search
     * */
    int getResultPageSize();


    /***
     * The offset returned from the Jira User Search Object
     * @return offset of search
     */
    int getOffSet();

    /**
     * Populated applicationUserObjects instances from the basic information of the Jira API
     * @return the List of userObjects
     * */
    List<JiraUserObject> getUserObjects();

    /**
     * String of the error message
     * @return The String of the error message
     * */
    String getError();
}
