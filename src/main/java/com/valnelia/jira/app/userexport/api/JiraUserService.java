/*
 * Declares the user operations used by the deactivation task and other callers: paged user
 * searches, user and group counts, search progress tracking, and deleting or disabling a user by
 * username.
 */
package com.valnelia.jira.app.userexport.api;

import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;

/**
 * A service to interact with Jira Users.
 */
public interface JiraUserService
{
    UsersListResult findUsersBySearch(JiraUserSearchObject jiraUserSearchObject);

    UsersListResult findUsers(JiraUserSearchObject jiraUserSearchObject,
                              int offSet,
                              int pageSize,
                              boolean pageSizeLimit);

    int findUserCount();
    int findGroupCount();
    float getSearchProgress();
    void resetSearchProgress();
    void deleteUser(String username);
    void disableUser(String username);
}
