// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.crowd.embedded.api;

public interface CrowdService {
    <T> Iterable<T> search(Query<T> query);

    User getUser(String name);
}
