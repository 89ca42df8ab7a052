/*
 * Holds one page of user query results along with its paging figures and an optional error
 * message; values are set only through the constructor and read through the UsersListResult
 * getters.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.valnelia.jira.app.groupexportforjira.api.UsersListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.util.List;

public class UsersListResultImpl implements UsersListResult {

    private int resultTotalSize;
    private int resultPageSize;
    private List<JiraUserObject> objects;
    private String error;
    private int offSet;

    /**
     * The arguments run total, page size, offset, list, error, which is not the field order; the
     * list is stored by reference, so later changes to it show through getUserObjects.
     */
    public UsersListResultImpl(int resultTotalSize, int resultPageSize, int offSet, List<JiraUserObject> objects, String error) {
        this.resultTotalSize = resultTotalSize;
        this.objects = objects;
        this.resultPageSize = resultPageSize;
        this.offSet = offSet;
        this.error = error;
    }

    @Override
    public int getResultPageSize() {
        return resultPageSize;
    }

    @Override
    public int getResultTotalSize() {
        return resultTotalSize;
    }

    @Override
    public int getOffSet() {
        return offSet;
    }

    @Override
    public List<JiraUserObject> getUserObjects() {
        return objects;
    }
    @Override
    public String getError() {
        return error;
    }
}
