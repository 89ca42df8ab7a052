/*
 * Fills a cache from user searches. On a cache miss, it runs the search through JiraUserService
 * and stores the result under that search object. Hits therefore depend on how
 * JiraUserSearchObject defines equality.
 */
package com.valnelia.jira.app.groupexportforjira.cache;

import com.atlassian.cache.CacheLoader;
import com.valnelia.jira.app.groupexportforjira.api.JiraUserService;
import com.valnelia.jira.app.groupexportforjira.api.UsersListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserSearchObject;

import javax.annotation.Nonnull;

public class SearchResultDataLoader implements CacheLoader<JiraUserSearchObject, UsersListResult> {

    private JiraUserService jiraUserService;

    public SearchResultDataLoader(JiraUserService jiraUserService){
        this.jiraUserService = jiraUserService;
    }

    @Nonnull
    @Override
    public UsersListResult load(@Nonnull JiraUserSearchObject jiraUserSearchObject) {
        // The result is returned directly, so the cache holds whatever the service returns.
        return this.jiraUserService.findUsersBySearch(jiraUserSearchObject);
    }
}
