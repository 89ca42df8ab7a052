package com.valnelia.jira.app.groupexportforjira.impl;

import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;

import java.util.List;

/**
 * Holds the result of a group search: the total result size, the page of group objects and an
 * optional error message. The values are set once in the constructor and are only read through
 * getters afterwards.
 */
public class JiraGroupListResultImpl implements JiraGroupListResult {

    private int resultTotalSize;

    private List<JiraGroupObject> jiraGroupObjects;

    private String errorMessage;

    public JiraGroupListResultImpl(final int resultTotalSize, final List<JiraGroupObject> jiraGroupObjects, final String errorMessage) {
        this.resultTotalSize = resultTotalSize;
        // The list reference is stored as passed, so later changes to the caller's list show up
        // through getJiraGroupObjects.
        this.jiraGroupObjects = jiraGroupObjects;
        this.errorMessage = errorMessage;

    }

    @Override
    public int getResultTotalSize() {
        return this.resultTotalSize;
    }

    @Override
    public List<JiraGroupObject> getJiraGroupObjects() {
        return this.jiraGroupObjects;
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
