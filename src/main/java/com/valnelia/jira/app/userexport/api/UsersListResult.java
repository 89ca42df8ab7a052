package com.valnelia.jira.app.userexport.api;

import com.valnelia.jira.app.userexport.model.JiraUserObject;

import java.util.List;

/**
 * A basic interface for the result of the {@link JiraUserService#findUsers} method.
 */
public interface UsersListResult
{
    int getResultTotalSize();
    int getResultPageSize();
    int getOffSet();
    List<JiraUserObject> getUserObjects();
    String getError();
}
