package com.valnelia.jira.app.groupexportforjira.api;

import com.valnelia.jira.app.groupexportforjira.model.JiraUserSearchObject;

/**
 * Service Interface for creating User Export Objects from the Jira API
 * */
public interface JiraUserService {

    /**
     * Gets User results from Jira API by SearchQuery
     * @param jiraUserSearchObject represents the search configuration
     * @return {@link UsersListResult} Object
     * */
    UsersListResult findUsersBySearch(JiraUserSearchObject jiraUserSearchObject);

    UsersListResult findUsers(JiraUserSearchObject jiraUserSearchObject, int startIndex, int pageSize);

    int findUserCount();

    int findGroupCount();

    float getSearchProgress();

    void resetSearchProgress();
}
