/*
 * Holds one exported list of Jira user objects with a total count and a page size, as a mutable
 * value object behind the UserExportListResult interface.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.util.List;

public class UserExportListResultImpl implements UserExportListResult {
    private int totalSize = 0;
    /**
     * Stays 0 until setPageSize is called, since the constructor sets only the list and the total.
     */
    private int pageSize = 0;
    private List<JiraUserObject> objects;

    /**
     * Keeps the given list reference itself, so later changes the caller makes to that list show
     * through getUserObjects.
     */
    public UserExportListResultImpl(List<JiraUserObject> objects, int totalSize) {
        this.objects = objects;
        this.totalSize = totalSize;
    }
    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public int getTotalSize() {
        return totalSize;
    }

    @Override
    public void setUserObjects(List<JiraUserObject> userObjects) {
        this.objects = userObjects;
    }

    @Override
    public List<JiraUserObject> getUserObjects() {
        return objects;
    }


}
