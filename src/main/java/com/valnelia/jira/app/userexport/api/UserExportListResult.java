package com.valnelia.jira.app.userexport.api;

import com.valnelia.jira.app.userexport.model.JiraUserObject;

import java.util.List;

/**
 * A basic interface for results passed to other services (e.g. xmlService & csvService)
 */
public interface UserExportListResult
{
    void setTotalSize(int totalSize);
    int getTotalSize();
    void setPageSize(int pageSize);
    int getPageSize();
    void setUserObjects(List<JiraUserObject> userObjects);
    List<JiraUserObject> getUserObjects();
}
