package com.valnelia.jira.app.groupexportforjira.api;

import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.util.List;

/**
 * Object encapsulating data result from the search of Users by input parameters from a
 * {@link JiraUserSearchObject}
 * */
public interface UserExportListResult {

    void setTotalSize(int totalSize);

    int getTotalSize();

    void setPageSize(int pageSize);

    int getPageSize();

    void setUserObjects(List<JiraUserObject> userObjects);

    List<JiraUserObject> getUserObjects();
}
