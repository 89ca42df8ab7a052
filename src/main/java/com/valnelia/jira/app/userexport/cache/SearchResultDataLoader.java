/*
 * Fills a cache on a miss: the user-search object is the key, and the loader runs that search
 * through the user service and stores the returned result as the value.
 */
package com.valnelia.jira.app.userexport.cache;

import com.atlassian.cache.CacheLoader;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UsersListResult;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;

import javax.annotation.Nonnull;

public class SearchResultDataLoader implements CacheLoader<JiraUserSearchObject, UsersListResult> {

    private final JiraUserService jiraUserService;

    public SearchResultDataLoader(JiraUserService jiraUserService) {
        this.jiraUserService = jiraUserService;
    }

    @Nonnull
    @Override
    public UsersListResult load(@Nonnull JiraUserSearchObject jiraUserSearchObject) {
        // No error handling here, so any exception from the search reaches the cache caller.
        return jiraUserService.findUsersBySearch(jiraUserSearchObject);
    }

}
