/*
 * Contract for running a group search and wrapping the matches in a result object.
 */
package com.valnelia.jira.app.groupexportforjira.api;

import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;

public interface JiraGroupService {

    JiraGroupListResult findGroupsBySearch(JiraGroupSearchObject jiraGroupSearchObject);
}
