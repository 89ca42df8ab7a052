/*
 * Holds one page of a user search: the matched user objects, the total match count, the page size,
 * the starting offset and an error text. Values are set once in the constructor and only read back
 * through the getters.
 */
package com.valnelia.jira.app.userexport.impl;

import com.valnelia.jira.app.userexport.api.UsersListResult;
import com.valnelia.jira.app.userexport.model.JiraUserObject;

import java.util.List;

public class UsersListResultImpl implements UsersListResult {

    private int resultTotalSize;
    private int resultPageSize;
    private List<JiraUserObject> objects;
    private String error;
    private int offSet;

    /**
     * Argument order differs from field order: total, page size, offset, then objects and error.
     */
    public UsersListResultImpl(int resultTotalSize, int resultPageSize, int offSet, List<JiraUserObject> objects,
                               String error) {
        this.resultTotalSize = resultTotalSize;
        this.objects = objects;
        this.resultPageSize = resultPageSize;
        this.offSet = offSet;
        this.error = error;
    }

    @Override
    public int getResultPageSize() {
        return this.resultPageSize;
    }

    @Override
    public int getResultTotalSize() {
        return this.resultTotalSize;
    }

    @Override
    public int getOffSet() {
        return this.offSet;
    }

    @Override
    public List<JiraUserObject> getUserObjects() {
        // Returns the same list passed to the constructor, so changes made through it are seen by
        // every holder of this result.
        return this.objects;
    }

    @Override
    public String getError() { return this.error; }

}
